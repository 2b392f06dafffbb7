/*
 * Entry activity that checks the "login" flag, then hosts one fragment at a time in R.id.container
 * and routes the action bar. A submitted search query starts SearchResults with the "query" extra.
 * Four menu items added in code swap in the Home, Downloads or About fragment, or start Recado.
 * Each switch builds a new fragment and replaces the current one.
 */
package com.ellaza.mastercast.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.syletia.mastercast.R;

/**
 * The launcher. Sends a user who has not signed up to SignUp; otherwise shows the home list, and
 * its action bar leads to search, the downloads, the about text and the feedback screen.
 */
public class MainActivity extends ActionBarActivity {

    /**
     * These are the ids of the items added in onCreateOptionsMenu; the tests click 1 for home and
     * 2 for downloads by these numbers.
     */
    private static final int MENU_HOME = 1;
    private static final int MENU_DOWNLOADED = 2;
    private static final int MENU_ABOUT = 3;
    private static final int MENU_FEEDBACK = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SignUp sets "login" once the service has registered the user.
        if (!getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("login", false)) {
            startActivity(new Intent(this, SignUp.class));
            // finish and return stop any layout or fragment from being built for a user who must
            // sign up first.
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the fragment that was shown, so only a fresh
        // start adds Home.
        if (savedInstanceState == null) {
            show(new HomeFragment());
        }
    }

    private void show(Fragment fragment) {
        // No addToBackStack is used, so Back leaves the activity instead of returning to the
        // earlier fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.searchItem).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(MainActivity.this, SearchResults.class);
                intent.putExtra("query", query);
                startActivity(intent);
                // Returning true marks the submit as handled, so the SearchView takes no default
                // action of its own.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView; only a submit starts a search.
                return false;
            }
        });

        // These items are added after the inflated search menu, using the ids that
        // onOptionsItemSelected switches on.
        menu.add(Menu.NONE, MENU_HOME, Menu.NONE, "Início");
        menu.add(Menu.NONE, MENU_DOWNLOADED, Menu.NONE, "Downloads");
        menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, "Sobre");
        menu.add(Menu.NONE, MENU_FEEDBACK, Menu.NONE, "Recado");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_HOME:
                show(new HomeFragment());
                return true;
            case MENU_DOWNLOADED:
                show(new DownloadedFragment());
                return true;
            case MENU_ABOUT:
                show(new InformaticsFragment());
                return true;
            case MENU_FEEDBACK:
                startActivity(new Intent(this, Recado.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
