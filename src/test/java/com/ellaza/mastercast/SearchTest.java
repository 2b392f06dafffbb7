package com.ellaza.mastercast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import com.ellaza.mastercast.ui.HomeFragment;
import com.ellaza.mastercast.ui.MainActivity;
import com.ellaza.mastercast.ui.PlayerScreen;
import com.ellaza.mastercast.ui.SearchResults;
import com.ellaza.mastercast.utils.Constants;
import com.syletia.mastercast.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

/** Job 12, and sharing a search result (job 8). */
public class SearchTest extends AppTestBase {

    /** Searches from the home screen's action bar, as a user would. */
    static ActivityController<SearchResults> search(String query) {
        MainActivity main = home().get();
        find(main.getWindow().getDecorView(), SearchView.class).setQuery(query, true);
        Intent intent = nextStarted(main);
        assertEquals(SearchResults.class.getName(), intent.getComponent().getClassName());
        assertEquals(query, intent.getStringExtra("query"));
        ActivityController<SearchResults> controller = Robolectric.buildActivity(SearchResults.class, intent).setup();
        idle();
        return controller;
    }

    private static ListView list(SearchResults results) {
        return (ListView) results.findViewById(R.id.listView);
    }

    @Test
    public void searchListsTheMatchingTracksAndSearchesAgain() {
        SearchResults results = search("lider").get();

        assertEquals("lider", results.getSupportActionBar().getTitle());
        assertTrue(service.requests.contains("GET /api/fileInfo/search?title=lider&user_id=7"));
        assertEquals(2, list(results).getAdapter().getCount());
        assertEquals("05|Jan|Liderança na prática|Como liderar pelo exemplo|30|12", row(list(results).getAdapter(), 0));

        find(results.getWindow().getDecorView(), SearchView.class).setQuery("de equipes", true);
        idle();

        assertTrue(service.requests.contains("GET /api/fileInfo/search?title=de+equipes&user_id=7"));
        assertEquals(1, list(results).getAdapter().getCount());
        assertTrue(row(list(results).getAdapter(), 0).contains("Liderança de equipes"));
        assertEquals(MainActivity.class.getName(), results.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void aTappedResultPlaysAndTheNextOneFollowsItAndIsCounted() {
        ActivityController<SearchResults> controller = search("lider");
        tapRow(list(controller.get()), 0);
        assertEquals(PlayerScreen.class.getName(), nextStarted(controller.get()).getComponent().getClassName());
        assertEquals(DataSource.toDataSource(audioUrl(1)), shadowOf(Constants.mediaPlayer).getDataSource());
        controller.pause().resume();
        idle();
        service.requests.clear();

        shadowOf(Constants.mediaPlayer).invokeCompletionListener();
        idle();

        assertEquals("Now playing Liderança de equipes", latestToast());
        assertEquals(DataSource.toDataSource(audioUrl(4)), shadowOf(Constants.mediaPlayer).getDataSource());
        assertTrue(Constants.mediaPlayer.isPlaying());
        assertTrue(service.requests.contains("GET /api/fileInfo/view?id=4&user_id=7"));
    }

    @Test
    public void aResultRowSharesItsOwnTrack() {
        SearchResults results = search("lider").get();

        tapOptions(list(results), 1);

        assertFalse(HomeFragment.popupWindowOptions.isShowing());
        choose(SearchResults.popupWindowOptions, 0);
        assertEquals("Listening to " + audioUrl(4), shared(nextStarted(results)));
    }
}
