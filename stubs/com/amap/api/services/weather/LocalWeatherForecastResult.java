// Stand-in for the AMap SDK's LocalWeatherForecastResult: the stand-in has no forecasts, so it is empty.
package com.amap.api.services.weather;

public class LocalWeatherForecastResult {
}
