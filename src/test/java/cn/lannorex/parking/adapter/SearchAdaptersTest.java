/*
 * Tests the PoiAdapter and TipsAdapter search lists by hosting each in a RecyclerView that is
 * measured and laid out in memory. It then reads the created rows back as strings: each title with
 * its highlighted part, and the footer's plain text. The tests cover where the keyword highlight
 * is placed, the footer that follows results, empty or null lists, and the position that a row
 * click reports.
 */
package cn.lannorex.parking.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.lannorex.parking.AppTestCase;
import cn.lannorex.parking.R;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Tip;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SearchAdaptersTest extends AppTestCase {

    /**
     * The Robolectric application context, shared by every RecyclerView and adapter in a test.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void tipsListShowsHighlightAddressAndFooterAndReportsTheTappedRow() {
        TipsAdapter adapter = new TipsAdapter(mContext, new ArrayList<>());
        List<Integer> tapped = new ArrayList<>();
        // The listener gets the tapped row's adapter position, which is collected here so it can
        // be checked after the click.
        adapter.setOnItemClickLisenter(tapped::add);
        RecyclerView rc = host(adapter);

        adapter.setList(Arrays.asList(tip("市民广场地下停车场", "市民路12号"), tip("市医院停车场", "健康路3号")), "停车场");

        // The footer is counted as an extra row after the two results, so three children are read.
        assertEquals(Arrays.asList("市民广场地下[停车场]", "市医院[停车场]", "没有更多结果了"), rows(rc));
        assertEquals("健康路3号", message(rc, 1));
        // Clicking adapter position 1 must report exactly 1, once, to the listener.
        rc.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Collections.singletonList(1), tapped);
    }

    /** Only the first match is marked; a title without it, or an empty input, stays plain. */
    @Test
    public void highlightMarksOnlyTheFirstMatch() {
        // The first title contains the keyword twice, so the expected output shows whether the
        // second occurrence is also marked.
        List<PoiItem> pois = Arrays.asList(poi("东停车场西停车场"), poi("城南加油站"));
        PoiAdapter poiAdapter = new PoiAdapter(mContext, pois);
        RecyclerView poiRc = host(poiAdapter);
        poiAdapter.setList(pois, "停车场");
        assertEquals(Arrays.asList("东[停车场]西停车场", "城南加油站", "没有更多结果了"), rows(poiRc));
        // An empty keyword for PoiAdapter and a null one for TipsAdapter both leave the titles
        // unmarked.
        poiAdapter.setList(pois, "");
        assertEquals(Arrays.asList("东停车场西停车场", "城南加油站", "没有更多结果了"), rows(poiRc));

        List<Tip> tips = Arrays.asList(tip("东停车场西停车场", ""), tip("城南加油站", ""));
        TipsAdapter tipsAdapter = new TipsAdapter(mContext, tips);
        RecyclerView tipsRc = host(tipsAdapter);
        tipsAdapter.setList(tips, "停车场");
        assertEquals(Arrays.asList("东[停车场]西停车场", "城南加油站", "没有更多结果了"), rows(tipsRc));
        tipsAdapter.setList(tips, null);
        assertEquals(Arrays.asList("东停车场西停车场", "城南加油站", "没有更多结果了"), rows(tipsRc));
    }

    /** A null or empty list shows no rows, not even the footer. */
    @Test
    public void footerOnlyFollowsResults() {
        // Passing null to the constructor must not fail when the RecyclerView lays out.
        PoiAdapter poiAdapter = new PoiAdapter(mContext, null);
        RecyclerView poiRc = host(poiAdapter);
        assertEquals(0, poiRc.getChildCount());
        poiAdapter.setList(new ArrayList<>(), "停车场");
        assertEquals(0, rows(poiRc).size());

        TipsAdapter tipsAdapter = new TipsAdapter(mContext, null);
        RecyclerView tipsRc = host(tipsAdapter);
        assertEquals(0, tipsRc.getChildCount());
        tipsAdapter.setList(Collections.emptyList(), "停车场");
        assertEquals(0, rows(tipsRc).size());
    }

    private RecyclerView host(RecyclerView.Adapter<?> adapter) {
        RecyclerView rc = new RecyclerView(mContext);
        rc.setLayoutManager(new LinearLayoutManager(mContext));
        rc.setAdapter(adapter);
        // Without a measure and layout pass, the RecyclerView creates no child views for rows to
        // read.
        layout(rc);
        return rc;
    }

    private static void layout(RecyclerView rc) {
        // A 4000-pixel height is tall enough to lay out every row these tests use, since rows off
        // screen would not be children.
        rc.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rc.layout(0, 0, 1080, 4000);
    }

    /** Each row's title with the highlighted part in brackets, or the footer's text. */
    private static List<String> rows(RecyclerView rc) {
        // Laid out again so that changes announced by setList reach the child views before they
        // are read.
        layout(rc);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rc.getChildCount(); i++) {
            View row = rc.getChildAt(i);
            TextView title = row.findViewById(R.id.activity_search_location_item_title);
            // The footer row has no title view and is itself a TextView, so its own text is used.
            rows.add(title == null ? ((TextView) row).getText().toString() : marked(title.getText()));
        }
        return rows;
    }

    private static String message(RecyclerView rc, int position) {
        View row = rc.findViewHolderForAdapterPosition(position).itemView;
        // Reads the second line of a row, which for a Tip holds its address.
        return ((TextView) row.findViewById(R.id.activity_search_location_item_message)).getText().toString();
    }

    private static Tip tip(String name, String address) {
        Tip tip = new Tip();
        tip.setName(name);
        tip.setAddress(address);
        return tip;
    }

    private static PoiItem poi(String title) {
        // The coordinates and empty snippet are fixed, so only the title differs between points.
        return new PoiItem(new LatLonPoint(27.3265, 120.2185), title, "");
    }
}
