package cn.lannorex.parking.map;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HMarkerTest {

    /** A lot sent without labels and with a JSON null for its files has empty lists of both. */
    @Test
    public void missingOrNullListsParseAsEmpty() {
        JSONObject lot = JSONObject.parseObject("{\"type\": \"open\", \"parking_lot_id\": \"1\","
                + " \"parking_lot_name_str\": \"桐山路\", \"attach\": null}");
        HMarker marker = HMarker.parseMarker(lot);
        assertEquals("桐山路", marker.getParking_lot_name_str());
        assertTrue(marker.getLabel().isEmpty());
        assertTrue(marker.getAttach().isEmpty());
    }
}
