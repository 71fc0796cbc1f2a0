/*
 * Drives the app's side navigation drawer. onCreate loads the drawer labels and a parallel icon
 * array into static fields. onCreateView inflates the drawer, fills the list from the
 * application's menu data, and turns row taps into FragmentDrawerListener callbacks. The host must
 * call setDrawerListener and setUp before the first tap, because the tap handler uses the
 * listener, the drawer layout and the container view that those calls store. onResume reloads the
 * user's avatar from external storage each time the fragment becomes visible.
 */
package it.mahd.taxidriver.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.util.UtilView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentDrawer extends Fragment {

    private static String TAG = FragmentDrawer.class.getSimpleName();

    private RecyclerView recyclerView;

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private NavigationDrawerAdapter adapter;
    private View containerView;
    /**
     * Static, so every instance shares the last values written by onCreate, and getData can read
     * them without an instance.
     */
    private static String[] titles;
    private static Integer[] images;

    private FragmentDrawerListener drawerListener;
    private CircularImageView imgUser;
    private TextView txtVersion;

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The image view changes only when the file exists, so with no file the view keeps
        // whatever image the layout gave it.
        File avatarFile = new File(Environment.getExternalStorageDirectory() + "/TaxiAdsun/avatar.png");
        if (avatarFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
            imgUser.setImageBitmap(myBitmap);
        }
    }

    /**
     * Pairs each label with the icon at the same index, so the result has titles.length items. It
     * needs onCreate to have run first, or titles is null, and images must hold at least as many
     * entries as titles (10 icons allow up to 10 labels).
     */
    public static List<NavDrawerItem> getData() {
        List<NavDrawerItem> data = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            NavDrawerItem navItem = new NavDrawerItem();
            navItem.setTitle(titles[i]);
            navItem.setImgId(images[i]);
            data.add(navItem);
        }
        return data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // drawer labels
        titles = getActivity().getResources().getStringArray(R.array.nav_drawer_labels);
        // Icon order must match the order of R.array.nav_drawer_labels, because getData pairs them
        // by index.
        images = new Integer[]{R.drawable.icon_profile, R.drawable.icon_history,
                R.drawable.ic_notification, R.drawable.info_ca_icon, R.drawable.icon_feedback,
                R.drawable.icon_about, R.drawable.icon_setting_menu, R.drawable.icon_restart,
                R.drawable.icon_logout, R.drawable.icon_exit};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.toolnav_drawer, container, false);

        imgUser = (CircularImageView) layout.findViewById(R.id.pictureTool_iv);
        txtVersion = (TextView) layout.findViewById(R.id.txt_version);

        recyclerView = (RecyclerView) layout.findViewById(R.id.drawerList);

        // The list shows the application's menu data, not the items built by getData.
        adapter = new NavigationDrawerAdapter(getActivity(), getApp().getDataMenu());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // One tap fires both callbacks: first with the row's title text when the row has
                // an R.id.title view, then always with the view and position.
                TextView title = view.findViewById(R.id.title);
                if (title != null) {
                    drawerListener.onDrawerItemSelected(title.getText().toString());
                }
                drawerListener.onDrawerItemSelected(view, position);
                // containerView and mDrawerLayout are set only by setUp.
                mDrawerLayout.closeDrawer(containerView);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        txtVersion.setText(getString(R.string.version_app_title) + " " + UtilView.getCurrentVersionApp(getContext()));
        txtVersion.setTextColor(getResources().getColor(R.color.white));
        return layout;
    }

    private DDApplication getApp() {
        return ((DDApplication) getActivity().getApplication());
    }

    /**
     * Stores the drawer container and the layout, then wires a toggle that refreshes the options
     * menu when the drawer opens or closes and fades the toolbar while it slides.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.open, R.string.close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // slideOffset runs from 0 (closed) to 1 (open), so alpha goes from 1 down to 0.5.
                // Half open gives 1 - 0.25 = 0.75.
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted to the layout's message queue so that it runs after the current
        // setup code has finished.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

    }

    /**
     * Detects taps and long presses on rows without consuming touches. onSingleTapUp returns true,
     * so the gesture detector reports true only on the lift of a tap. Only then does
     * onInterceptTouchEvent report a click for the child under the finger.
     */
    static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private ClickListener clickListener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        // A long press on empty space finds no child, so no callback fires.
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false never claims the event stream, so scrolling and the rows' own touch
            // handling go on as normal.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);

        void onDrawerItemSelected(String title);
    }

}
