package com.brabera.zaishengzhan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.server.ReplacementServer;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part that Robolectric leaves out: the replacement server, frames drawn while the clock
 * runs (so view animations play and end), and a look at what a screen shows.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the replacement server and points the app's base URLs at it. */
    public static void startServer() {
        ReplacementServer.start();
        ApiConfig.setOnlineMode();
    }

    /** A test's precondition: the phone's account is logged in on the app, as after an SMS login. */
    public static String logIn(String phone) {
        String token = ReplacementServer.logIn(phone);
        ZaishenghuoApplication.instance.saveToken(token);
        return token;
    }

    /** Starts a screen the way the app does, with the caller's Intent, and lets it load. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent.setClassName(ZaishenghuoApplication.instance, screen.getName()))
                .setup().get();
        run(activity, 1000);
        return activity;
    }

    /** The screen the activity started last, opened as the app would open it. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing was started from " + from.getClass().getSimpleName());
        }
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Lets time pass on the main thread, drawing a frame each step, while replies come in. */
    public static void run(Activity activity, int millis) {
        for (int t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (activity != null && !activity.isFinishing()) {
                draw(activity);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // lay out what changed since the last frame, at the display's size
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, m.widthPixels, m.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes target/NAME.png and returns the texts on screen. */
    public static List<String> show(Activity activity, String name) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Clicks the shown view with this id, as a finger would (a hidden twin is skipped). */
    public static void click(Activity activity, int id) {
        View view = shown(activity.getWindow().getDecorView(), id);
        if (view == null) {
            throw new AssertionError("nothing shown with id " + activity.getResources().getResourceName(id));
        }
        view.performClick();
    }

    static View shown(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The contrast ratio (WCAG's) of a view's words over the middle of its background image. */
    static double contrast(TextView view) throws Exception {
        int res = shadowOf(view.getBackground()).getCreatedFromResId();
        java.awt.image.BufferedImage image;
        try (java.io.InputStream in = view.getResources().openRawResource(res)) {
            image = javax.imageio.ImageIO.read(in);
        }
        double back = luminance(image.getRGB(image.getWidth() / 2, image.getHeight() / 2));
        double words = luminance(view.getCurrentTextColor());
        return (Math.max(back, words) + 0.05) / (Math.min(back, words) + 0.05);
    }

    private static double luminance(int color) {
        double[] weights = {0.2126, 0.7152, 0.0722};
        double sum = 0;
        for (int i = 0; i < 3; i++) {
            double c = (color >> (16 - 8 * i) & 255) / 255.0;
            sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return sum;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The device's gallery (MediaStore's images) holds one photo, a small PNG file; returns its path. */
    public static String galleryPhoto() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF3F7FBF);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                rows.addRow(new Object[]{photo.getPath()});
                return rows;
            }

            public String getType(Uri uri) {
                return "image/png";
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String where, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String where, String[] args) {
                return 0;
            }
        });
        return photo.getPath();
    }

    /**
     * Adds the gallery's photo to the screen's photo grid as a user does: the add tile, the album
     * button of the dialog, the photo in the picker, its confirm button; the answer goes back to the screen.
     */
    public static void pickPhoto(Activity screen) throws Exception {
        GridView photos = (GridView) screen.findViewById(R.id.gvReviewImage);
        int add = photos.getAdapter().getCount() - 1;
        photos.performItemClick(photos.getChildAt(add), add, add);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFromAlbum).performClick();
        Activity picker = next(screen);
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        root.getChildAt(0).performClick();
        shadowOf(screen).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        run(screen, 1000);
    }

    /** Opens the red packet list's unopened packet as a user does: its row, then 拆 in the popup; gives the popup. */
    public static View openRedPacket(Activity packets) {
        ListView list = packets.findViewById(R.id.slvRedPackets);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.llOpenLayout) != null && list.getChildAt(i).findViewById(R.id.llOpenLayout).isShown()) {
                list.getChildAt(i).performClick();
            }
        }
        View popup = shadowOf(ZaishenghuoApplication.instance).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.btnOpenRedPacket).performClick();
        run(packets, 1500);
        return popup;
    }
}
