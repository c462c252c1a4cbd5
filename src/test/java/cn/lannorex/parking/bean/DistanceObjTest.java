/*
 * Checks that sorting DistanceObj values puts the nearest lot first even when distances differ by
 * less than a metre. An integer-rounded comparison would tie 100.2, 100.5 and 100.9.
 */
package cn.lannorex.parking.bean;

import cn.lannorex.parking.map.HMarker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class DistanceObjTest {

    private static DistanceObj at(String id, float distance) {
        // Every field except the id is the same, so only the distance can decide the order.
        return new DistanceObj(new HMarker("open", id, id, "120.2185", "27.3265", new ArrayList<String>(), "", "", "",
                new ArrayList<String>(), "", "", "1", "1", "0", "", "", "enough", "usePark"), distance);
    }

    @Test
    public void lotsLessThanAMetreApartSortNearestFirst() {
        List<DistanceObj> lots = Arrays.asList(at("far", 100.9f), at("near", 100.2f), at("mid", 100.5f), at("next", 99.8f));
        Collections.sort(lots);
        List<String> ids = new ArrayList<>();
        for (DistanceObj d : lots) {
            ids.add(d.getMarker().getParking_lot_id());
        }
        assertEquals(Arrays.asList("next", "near", "mid", "far"), ids);
    }
}
