/*
 * Static helpers for the map screen: they format distances and the current time, convert dp to
 * pixels and find which of three navigation apps are installed. They also launch one of those apps
 * with a destination and build marker images and views. getAllNavigators checks package names
 * through isAvilible, and the three names it can return match the three navigate methods.
 * navigateBaidu first runs the coordinates through transAmapToBaidu, while the other two launchers
 * pass them on as given. The marker builders style a TextView or BigMarker, and createMarker
 * renders its view to a Bitmap through loadBitmapFromView; no state is kept between calls.
 */
package cn.lannorex.parking.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannorex.parking.R;
import cn.lannorex.parking.view.BigMarker;

import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MapUtil {



    /**
     * Uses the device's default time zone and locale with a 24-hour clock. A new SimpleDateFormat
     * is built on each call, so no formatter instance is shared between threads.
     */
    public static String getCurrentTime () {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(date);
        return time;
    }

    /**
     * 坐标转换，高德转百度
     * @param amap_lng
     * @param amap_lat
     * @return 百度坐标 （0: 经度；1: 纬度）
     */
    private static double[] transAmapToBaidu(double amap_lng, double amap_lat){
        // Scales the inputs inside the sine and cosine correction terms below.
        double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
        double bd_lng;
        double bd_lat;
        double x = amap_lng, y = amap_lat;
        // Works in polar form. z is the distance from the origin plus a small sine term, and theta
        // is the angle plus a small cosine term. Both are then turned back into x and y and
        // shifted by fixed offsets.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        bd_lng = z * Math.cos(theta) + 0.0065;
        bd_lat = z * Math.sin(theta) + 0.006;

        double[] ret_ary = new double[2];
        ret_ary[0] = bd_lng;
        ret_ary[1] = bd_lat;
        return ret_ary;
    }

    /**
     * dp 转化为 px
     */
    public static int dip2px(Context context, float dpValue) {
        // density is pixels per dp, e.g. 2.75. Adding 0.5 before the int cast rounds to nearest,
        // so 45 dp gives 123.75 + 0.5 = 124.25 and then 124 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }



    /**
     * 判断手机是否安装指定包名的app
     */
    private static boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        // Lists every installed package and searches that list, so each call does a full package
        // query; getAllNavigators makes three. A null list is treated as empty and gives false.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                packageNames.add(pinfo.get(i).packageName);
            }
        }
        return packageNames.contains(packageName);
    }

    /**
     * @return 返回手机上已安装的导航app名称，例如['baidu', 'tencent', 'amap']
     */
    public static ArrayList<String> getAllNavigators(Context context){
        // Names are added in a fixed order, baidu, tencent, amap. An empty list means none of the
        // three packages was found.
        ArrayList<String> list = new ArrayList<>();
        if(isAvilible(context, "com.baidu.BaiduMap")){
            list.add("baidu");
        }
        if(isAvilible(context, "com.tencent.map")){
            list.add("tencent");
        }
        if(isAvilible(context, "com.autonavi.minimap")){//高德地图
            list.add("amap");
        }
        return list;
    }

    /**
     *
     * @param strDistance 距离（米）
     * @return 导航字符串，如：导航  1.30 km
     */
    public static String getStrDistance(float strDistance){
        String strDis = "";
        // The test is strictly greater, so exactly 1000 stays in metres and gives "导航  1000 m".
        // 1300 gives "导航  1.30 km", always with two decimals.
        if(strDistance > 1000){
            DecimalFormat df = new DecimalFormat("0.00");
            strDis = "导航  " + df.format(strDistance / 1000) + " km";
        } else {
            // The int cast truncates, so 999.9 shows as 999 m.
            strDis = "导航  " + (int)strDistance + " m";
        }
        return strDis;
    }

    /**
     * @param distance
     * @return 当距离大于1公里的时候，最多显示一位小数
     */
    public static String getDistance(int distance){
        String strDistance;
        // As in getStrDistance, exactly 1000 stays in metres and gives "1000m".
        if(distance > 1000){
            float km = (float)distance / 1000;
            // There are three ranges in km. Above 100 gives ">100km" (100500 becomes 100.5), below
            // 10 gets one decimal, and 10 to 100 inclusive gets a truncated whole number, so 25900
            // gives "25km" and 100000 gives "100km".
            if (km > 100) {
                strDistance = ">100km";
            } else if (km < 10) {
                // DecimalFormat rounds half-even by default, so 9999 m (9.999 km) prints "10.0km"
                // even though it took the below-10 branch.
                DecimalFormat fnum = new DecimalFormat("0.0");
                strDistance = fnum.format(km) + "km";
            } else {
                strDistance = (int)km + "km";
            }
        } else {
            strDistance = distance + "m";
        }
        return strDistance;
    }

    public static void navigateBaidu(Context context, String latitude, String longitude){
        // Both strings must parse as doubles. An empty string throws NumberFormatException, and
        // nothing here catches it.
        double amap_lat = Double.parseDouble(latitude);
        double amap_lng = Double.parseDouble(longitude);
        // Arguments go in longitude, latitude order, the reverse of this method's parameters, and
        // the result array is likewise [lng, lat].
        double[] bd_coord_ary = transAmapToBaidu(amap_lng, amap_lat);
        double bd_lat = bd_coord_ary[1];
        double bd_lng = bd_coord_ary[0];
        try {
            // Intent.getIntent parses the intent: URI, whose package part targets
            // com.baidu.BaiduMap. Only URISyntaxException is caught, so an
            // ActivityNotFoundException from startActivity still propagates.
            Intent intent1 = Intent.getIntent("intent://map/direction?destination=latlng:" +
                    bd_lat + "," + bd_lng + "|name:我的目的地&mode=driving&&" +
                    "src=appname#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            context.startActivity(intent1);
        } catch (URISyntaxException e) {
            Log.e("intent", e.getMessage());
        }
    }

    public static void navigateAmap(Context context, String latitude, String longitude){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Latitude and longitude are inserted as given, with no parsing or conversion, so any text
        // is accepted here.
        intent.setData(Uri.parse("androidamap://navi?sourceApplication=appname" +
                "&poiname=sample_poi&lat=" + latitude +
                "&lon=" + longitude + "&dev=0&style=2"));
        // No resolveActivity check precedes this call. If nothing handles the androidamap scheme,
        // startActivity throws ActivityNotFoundException.
        context.startActivity(intent);
    }

    public static void navigateTencent(Context context, String latitude, String longitude){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&to=" +
                "我的目的地&tocoord=" + latitude + "," + longitude));
        // resolveActivity returns null when no installed app handles the qqmap scheme, and the
        // method then returns without any feedback.
        if(intent.resolveActivity(context.getPackageManager()) != null){//可以接收
            context.startActivity(intent);
        }
    }

    /**
     * 将View转化为Bitmap图片
     */
    private static Bitmap loadBitmapFromView(View v, int width, int height) {
        // EXACTLY specs force the view to width by height pixels whatever its content, and the
        // layout at the origin gives it that size. A zero width or height makes
        // Bitmap.createBitmap throw IllegalArgumentException.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        v.measure(widthSpec, heightSpec);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * 根据原始图片的资源Id,转化为指定大小的Bitmap
     */
    public static Bitmap resourceToBitmap(Context context, int id, int width, int height) {
        // id must name a bitmap resource that BitmapFactory can decode. For anything else
        // decodeResource returns null and getWidth throws.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), id);
        Matrix matrix = new Matrix();
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // Scales the two axes separately, so the aspect ratio is not kept: a 100 by 50 source
        // asked for 200 by 200 gets factors 2.0 and 4.0.
        matrix.postScale((float) width / w, (float) height / h);

        // The true flag turns on filtering, which smooths the scaled image.
        Bitmap b = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);

        return b;
    }


    public static Bitmap createMarker(Context context, String num_text, int bgResId, int textColorId, float textSize, int w, int h){
        TextView textView = new TextView(context);
        textView.setText(num_text);
        textView.setBackgroundResource(bgResId);
        textView.setGravity(Gravity.CENTER);
        // Padding is in raw pixels, not dp. The 14 px bottom padding shrinks the content area, so
        // the centred text sits 7 px higher.
        textView.setPadding(0, 0, 0, 14);
        // getColor takes a color resource id, not a color value, so textColorId must be a color
        // resource.
        textView.setTextColor(context.getResources().getColor(textColorId));
        // setTextSize(float) takes sp, while w and h, passed on to loadBitmapFromView, are pixels.
        textView.setTextSize(textSize);

        Bitmap bitmap = loadBitmapFromView(textView, w, h);
        return bitmap;
    }

    public static View createMarkerView(Context context, String num_text, int bgResId, int textColorId, float textSize, boolean big){
        TextView textView = new TextView(context);
        textView.setText(num_text);
        textView.setBackgroundResource(bgResId);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(context.getResources().getColor(textColorId));
        // The branches differ only in bottom padding and size. big uses a fixed 140 by 140 raw
        // pixels, so its size on screen varies with density. The small view uses 45 dp converted
        // through dip2px.
        if(big){//水滴图标
            textView.setTextSize(textSize);
            textView.setPadding(0, 0, 0, 16);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(140, 140);
            textView.setLayoutParams(params);
        } else {
            textView.setTextSize(textSize);
            textView.setPadding(0, 0, 0, 14);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip2px(context, 45), dip2px(context, 45));
            textView.setLayoutParams(params);
        }
        return textView;
    }

    public static View createBigMarkerView(Context context, String num_text, String distance_text, String parking_space_status) {
        BigMarker bigMarker = new BigMarker(context);
        // The full status ignores num_text and shows 满 with its own background and distance
        // colour. Any other status, including null, takes the else branch.
        if("full".equals(parking_space_status)){
            bigMarker.setBackgroundResource(R.drawable.map_marker_full_bg);
            bigMarker.setDistanceColor(R.color.big_marker_1);
            bigMarker.setNumText("满");
            bigMarker.setNumTextSize(16);
            bigMarker.setNumMargin(dip2px(context, 17), 0, 0, dip2px(context, 2));
            bigMarker.setDistanceMargin(dip2px(context, 15), 0, 0, dip2px(context, 2));
        } else{
            // num_text must be non-null here, because length() is called on it. Lengths 0 to 4 get
            // a smaller text size and left margin as the text grows. Longer text matches no branch
            // and gets no size or margin call at all.
            if (num_text.length() == 0) {
                // Two spaces keep the number slot filled. This branch makes no setDistanceMargin
                // call.
                num_text = "  ";
                bigMarker.setNumTextSize(20);
                bigMarker.setNumMargin(dip2px(context, 19), 0, 0, dip2px(context, 2));
            } else if (num_text.length() == 1) {
                bigMarker.setNumTextSize(20);
                bigMarker.setNumMargin(dip2px(context, 21), 0, 0, dip2px(context, 2));
                bigMarker.setDistanceMargin(dip2px(context, 24), 0, 0, dip2px(context, 2));
            } else if (num_text.length() == 2) {
                bigMarker.setNumTextSize(16);
                bigMarker.setNumMargin(dip2px(context, 19), 0, 0, dip2px(context, 2));
                bigMarker.setDistanceMargin(dip2px(context, 20), 0, 0, dip2px(context, 2));
            } else if (num_text.length() == 3) {
                bigMarker.setNumTextSize(15);
                bigMarker.setNumMargin(dip2px(context, 17), 0, 0, dip2px(context, 2));
                bigMarker.setDistanceMargin(dip2px(context, 20), 0, 0, dip2px(context, 2));
            } else if (num_text.length() == 4) {//最多4位数
                bigMarker.setNumTextSize(10);
                bigMarker.setNumMargin(dip2px(context, 14), 0, 0, dip2px(context, 2));
                bigMarker.setDistanceMargin(dip2px(context, 10), 0, 0, dip2px(context, 2));
            }
            // Set after the branches so the empty case shows the two spaces.
            bigMarker.setNumText(num_text);
        }
        // The distance text is set on both the full and the non-full path.
        bigMarker.setDistanceText(distance_text);
        return bigMarker;
    }


}
