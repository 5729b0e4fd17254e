/*
 * Gathers static helpers for the puzzle app, plus a small per-instance tracker that decides when
 * to prompt for a rating. loadLevels reads levels from an XML resource and builds each Level from
 * its box and move tags. It then shifts the level sideways with alignPieces and moves its box
 * kinds cyclically with rotateLevel. shareImage copies an asset into a storage folder with
 * copyAssetToFile and sends it through shareWithAttachment, falling back to a text-only share when
 * no path comes back. The instance methods keep launch_count, delay_count and rated in the default
 * shared preferences, and shouldPromptRate weighs them against the launch factor passed to the
 * constructor.
 */
package app.audio.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.base.common.log.LogUtil;
import com.dalrelia.movepuzzle.R;
import com.dalrelia.movepuzzle.model.Box;
import com.dalrelia.movepuzzle.model.HintMove;
import com.dalrelia.movepuzzle.model.Level;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppHelper {
    /**
     * Launches needed per delay step before a rate prompt; the -1 start value is overwritten by
     * the only constructor.
     */
    private int ratingLaunchFactor = -1;
    private final SharedPreferences preferences;

    public AppHelper(Context context, int launchFactor) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        ratingLaunchFactor = launchFactor;
    }

    /**
     * Turns a resource name into its id at run time by reading the static int field of that name
     * on R.xml; an unknown name or any reflection error is printed and gives -1.
     */
    public static int getXmlId(String name) {
        int id = -1;

        // get xml resource file field
        try {

            final Field field = R.xml.class.getDeclaredField(name);
            // The field is static, so the object handed to getInt is ignored.
            id = field.getInt(R.xml.class);

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * The argument named path is a resource id passed to MediaPlayer.create, and the new entity is
     * registered with the manager before it is returned.
     */
    public static MediaPlayerEntity createEntity(MediaPlayerManager manager, Context context, int path) {
        MediaPlayerEntity player = new MediaPlayerEntity(manager, MediaPlayer.create(context, path));
        manager.addEntity(player);
        return player;
    }

    /**
     * Copies an asset into a folder, trying external storage, then /udisk, then /storage/sdcard0.
     * Returns null for an empty asset name, when no folder exists or can be made, or when the copy
     * fails; a failed copy is printed and its partial file deleted.
     */
    private static String copyAssetToFile(Context context, String assetFile) {
        String result = null;

        // check asset name
        if (!TextUtils.isEmpty(assetFile)) {

            // valid store folder, check sd card, then /udisk, then internal storage
            final String privateFolder = "gamempire/imgs/";
            String relativeFolder = privateFolder;

            // get sd card path
            String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String privatePath = sdPath;

            // create relative folder (sd path + relative path)
            if (!TextUtils.isEmpty(privateFolder)) {
                // Drops a leading slash so the folder is joined under each storage root rather
                // than read as an absolute path.
                if (privateFolder.startsWith("/")) {
                    relativeFolder = privateFolder.substring(1);
                }

                // Adds a separator only when the root lacks one, e.g. root /sdcard plus
                // gamempire/imgs/ gives /sdcard/gamempire/imgs/.
                if (sdPath.endsWith("/")) {
                    privatePath = sdPath + relativeFolder;
                } else {
                    privatePath = sdPath + "/" + relativeFolder;
                }

                // create
                File outFile = new File(privatePath);

                // A candidate is accepted if it already exists or mkdirs succeeds; otherwise the
                // next root is tried, and after the third failure privatePath becomes null, which
                // skips the copy below.
                if (!outFile.exists() && !outFile.mkdirs()) {
                    privatePath = "/udisk/" + relativeFolder;

                    outFile = new File(privatePath);
                    if (!outFile.exists() && !outFile.mkdirs()) {
                        privatePath = "/storage/sdcard0/" + relativeFolder;

                        outFile = new File(privatePath);
                        if (!outFile.exists() && !outFile.mkdirs()) {
                            privatePath = null;
                        }
                    }
                }
            }

            if (privatePath != null) {

                // get package info
                PackageInfo info = null;
                try {
                    PackageManager manager = context.getPackageManager();
                    info = manager.getPackageInfo(context.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // create file
                File outFile = null;
                // privatePath ends in a slash on every branch, so the name is appended directly;
                // with version code 12 and package p the file is p12.jpg, so a new app version
                // writes a new file instead of reusing an older one.
                if (info != null) {
                    outFile = new File(privatePath + context.getPackageName() + info.versionCode + ".jpg");
                } else {
                    outFile = new File(privatePath + context.getPackageName() + ".jpg");
                }

                // An existing file is returned without its contents being checked.
                if (outFile.exists()) {
                    LogUtil.debug("UtilShare", "file already exists, return simply");

                    // file has existed
                    result = outFile.getAbsolutePath();
                } else {

                    // get asset
                    int count = 0;
                    // Copies in 1 KB chunks; the loop stops on any count not above zero, including
                    // the -1 end-of-stream marker.
                    byte[] buffer = new byte[1024];
                    InputStream input = null;
                    FileOutputStream output = null;
                    try {

                        input = context.getAssets().open(assetFile);
                        output = new FileOutputStream(outFile);

                        while ((count = input.read(buffer, 0, 1024)) > 0) {
                            output.write(buffer, 0, count);
                        }

                        // return the copied file path
                        result = outFile.getAbsolutePath();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removing the partial file keeps the exists check above from later
                        // returning a truncated image.
                        outFile.delete();
                    } finally {
                        // Closing runs whether or not the copy succeeded.
                        try {
                            if (input != null) {
                                input.close();
                            }
                            if (output != null) {
                                output.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns null for a null or empty iterator; null elements after the first are skipped
     * together with their separator, e.g. [a, null, b] with ',' gives "a,b" and a single [a] gives
     * "a".
     */
    public static String join(Iterator iter, char separator) {
        if (iter == null) {
            return null;
        }

        if (!iter.hasNext()) {
            return null;
        }

        final StringBuffer buffer = new StringBuffer();

        // first
        final Object object = iter.next();

        if (object != null) {
            buffer.append(object.toString());
        }

        // rest, each preceded by the separator
        while (iter.hasNext()) {
            final Object next = iter.next();
            if (next != null) {
                buffer.append(separator);
                buffer.append(next.toString());
            }
        }

        return buffer.toString();
    }

    public static void openMarket(Activity activity) {
        try {
            // Everything, including a missing market app, is caught and printed, so the call does
            // not throw.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    private static void shareWithAttachment(Activity activity, String subject, String content, Parcelable parcelable) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (parcelable == null) {
            intent.setType("text/plain");
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, parcelable);
            intent.setType("image/*");
            intent.putExtra("sms_body", content);
        }

        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        intent.putExtra(Intent.EXTRA_TEXT, content);

        // IMPORTANT: set new task here
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(intent);
    }

    public static void shareImage(Activity activity, String subject, String content, String assetFile) {
        if (activity != null) {
            final String pathFolder = copyAssetToFile(activity, assetFile);
            if (!TextUtils.isEmpty(pathFolder)) {
                shareWithAttachment(activity, subject, content, Uri.parse("file://" + pathFolder));
            } else {
                shareWithAttachment(activity, subject, content, (Parcelable) null);
            }

        }
    }

    /**
     * Shifts boxes and hint moves along x so the occupied band sits at the left (alignType 0), the
     * right (2) or the centre (any other value) of columns 0..6. Centre example: columns 4..6 span
     * 3 columns and leave 4 free, giving offset 2, so they move to 2..4.
     */
    private static void alignPieces(Level level, int alignType) {
        if (level != null) {

            int hintMoveIndex = 0;
            final Box[] boxes = level.boxes;
            final HintMove[] moves = level.moves;

            // get range
            int min = 6;
            // min starts at the rightmost column and max at the leftmost so the first box replaces
            // both.
            int max = 0;

            // get the x range
            for (int i = 0; i < boxes.length; i++) {
                if (boxes[i].x < min) {
                    min = boxes[i].x;
                }

                if (boxes[i].x > max) {
                    max = boxes[i].x;
                }
            }

            // depend on align type to handle
            if (alignType == 0) {
                // all to the left

                // for boxes
                for (int i = 0; i < boxes.length; i++) {
                    boxes[i].x -= min;
                }

                // for hint move
                for (hintMoveIndex = 0; hintMoveIndex < moves.length; hintMoveIndex += 1) {
                    // Hint moves get the same shift as the boxes, keeping each hint at the same x
                    // relative to the pieces.
                    moves[hintMoveIndex].x -= min;
                }

            } else if (alignType == 2) {
                // align to the right

                // how far to shift right
                min = 6 - max;
                // min is reused to hold the rightward shift, e.g. a band ending at column 4 shifts
                // by 2 so its last box lands on 6.
                for (int i = 0; i < boxes.length; i++) {
                    boxes[i].x += min;
                }

                for (hintMoveIndex = 0; hintMoveIndex < moves.length; hintMoveIndex += 1) {
                    moves[hintMoveIndex].x += min;
                }

            } else {
                // align to center

                // how many columns
                int mid = max - min + 1;
                // Turns the band width into the number of free columns out of 7, e.g. band 2..5 is
                // 4 wide and leaves 3.
                mid = 7 - mid;
                // With an odd free count the extra column falls after the band: 3 free columns give
                // offset 1.
                int offset = mid / 2;

                for (int i = 0; i < boxes.length; i++) {
                    // Moves the band to column 0 first and then right by the offset, e.g. band
                    // 2..5 with offset 1 ends at 1..4.
                    boxes[i].x -= min;
                    boxes[i].x += offset;
                }

                // for move
                for (hintMoveIndex = 0; hintMoveIndex < moves.length; hintMoveIndex += 1) {
                    moves[hintMoveIndex].x -= min;
                    moves[hintMoveIndex].x += offset;
                }

            }
        }
    }

    /**
     * Adds one random step from 0 to 6 to every box kind, wrapping modulo 7, so all boxes in a
     * level move by the same step and boxes of equal kind stay equal; step 3 turns kind 5 into 1.
     */
    private static void rotateLevel(Level level, Random random) {
        if (level != null && random != null) {
            int times = random.nextInt(360) % 7;
            final Box[] boxes = level.boxes;
            for (int i = 0; i < boxes.length; i++) {
                boxes[i].kind = (boxes[i].kind + times) % 7;
            }
        }
    }

    /**
     * Writes the class name, an opening brace and the identity hash in hex, such as Box{1b6d3586;
     * no closing brace is written here.
     */
    public static void appendIdentity(Object object, StringBuilder string) {
        if (object == null) {
            string.append("null");
            return;
        }

        String simpleName = object.getClass().getSimpleName();
        // Anonymous classes have an empty simple name, so the binary name after its last dot is
        // used instead, e.g. app.Outer$1 gives Outer$1.
        if (simpleName == null || simpleName.length() <= 0) {
            simpleName = object.getClass().getName();
            int end = simpleName.lastIndexOf('.');
            if (end > 0) {
                simpleName = simpleName.substring(end + 1);
            }

        }
        string.append(simpleName);
        string.append('{');
        string.append(Integer.toHexString(System.identityHashCode(object)));
    }

    /**
     * Walks the parser events once. A level start tag resets the shared lists and reads help, name
     * and pos, and box and move tags add to those lists. The level end tag copies the lists into
     * arrays, sets goal to the hint-move count, then aligns and rotates the level before keeping
     * it. A null context returns null, and parser errors propagate as declared.
     */
    public static Level[] loadLevels(Context context, int xml) throws IOException, XmlPullParserException {
        if (context != null) {
            XmlResourceParser parser = context.getResources().getXml(xml);

            // These lists are shared by every level and cleared at each level start tag.
            final ArrayList<Level> levels = new ArrayList<>(32);
            final ArrayList<Box> boxes = new ArrayList<>(32);
            final ArrayList<HintMove> moves = new ArrayList<>(5);
            final Random random = new Random();
            // The clock seed makes box values and kind rotation differ from one load to the next.
            random.setSeed(System.currentTimeMillis());

            Level level = null;
            int alignType = 1;

            // get event loop
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // type of
                        String type = parser.getName();
                        if (type.equals("level")) {
                            // a new level, init boxes and others
                            boxes.clear();
                            moves.clear();

                            // a new level
                            level = new Level();

                            // set basic data
                            level.helpImage = parser.getAttributeResourceValue(null, "help", -1);
                            level.name = parser.getAttributeValue(null, "name");

                            // align type
                            alignType = parser.getAttributeIntValue(null, "pos", 1);

                        } else if (type.equals("box")) {
                            // a new box
                            int x = parser.getAttributeIntValue(null, "x", 0);

                            // Flips the y axis: y 7 gives 0, and y 1 gives 6.
                            int y = 7 - parser.getAttributeIntValue(null, "y", 0);
                            int boxType = parser.getAttributeIntValue(null, "type", 0);
                            // Each box also gets a random value from 0 to 359 and a factor from
                            // 0.70 to 1.09, computed as (70 + nextInt(40)) / 100.
                            boxes.add(new Box(x, y, boxType, random.nextInt(360), (70 + random.nextInt(40)) / 100f));

                        } else if (type.equals("move")) {
                            HintMove move = new HintMove();
                            move.x = parser.getAttributeIntValue(null, "x", 0);

                            // Uses the same y flip as boxes, so hint coordinates match box
                            // coordinates.
                            move.y = 7 - parser.getAttributeIntValue(null, "y", 0);
                            // The up attribute fills rotated and is false when absent.
                            move.rotated = parser.getAttributeBooleanValue(null, "up", false);
                            moves.add(move);
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Only the closing level tag finalises a level; box and move end tags fall
                        // through unused.
                        if (parser.getName().equals("level")) {
                            // end level, collect it, box, move and other information
                            level.boxes = new Box[boxes.size()];
                            level.moves = new HintMove[moves.size()];

                            for (int i = 0; i < boxes.size(); i += 1) {
                                level.boxes[i] = boxes.get(i);
                            }

                            for (int i = 0; i < moves.size(); i += 1) {
                                level.moves[i] = moves.get(i);
                            }

                            // set goal
                            level.goal = moves.size();

                            // need align pieces
                            alignPieces(level, alignType);

                            // need rotate level
                            rotateLevel(level, random);

                            // collect
                            levels.add(level);
                        }
                        break;
                }

                // get next type
                eventType = parser.next();
            }
            // The resource parser is closed once the document end is reached.
            parser.close();

            // convert collection to array
            final Level[] ret = new Level[levels.size()];
            for (int i = 0; i < levels.size(); i += 1) {
                ret[i] = levels.get(i);
            }

            return ret;

        }

        return null;
    }

    private int getDelayCount() {
        // delay_count defaults to 1, so the first prompt threshold is one launch factor.
        return preferences.getInt("delay_count", 1);
    }

    /**
     * Each call raises the prompt threshold by another launch factor, e.g. factor 5 moves from 5
     * launches to 10; commit writes synchronously.
     */
    public synchronized void incrementDelayCount() {
        final int nVal = getDelayCount();
        preferences.edit().putInt("delay_count", nVal + 1).commit();
    }

    /**
     * Prompts when rating is not skipped and launch_count has reached ratingLaunchFactor times
     * delay_count, e.g. factor 5 and delay 2 need 10 launches.
     */
    public synchronized boolean shouldPromptRate(Context context) {

        // whether should prompt rate dialog
        boolean ret = !isRateSkipped(context) && preferences.getInt("launch_count", 0) >= ratingLaunchFactor * getDelayCount();
        return ret;
    }

    public synchronized int getLaunchCount() {
        return preferences.getInt("launch_count", 0);
    }

    public synchronized boolean isRateSkipped(Context context) {
        //判断手机是否安装应用商店
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A null context, or no activity for this app's market link, counts as skipped before the
        // rated flag is read.
        if (context == null || context.getPackageManager().queryIntentActivities(
                intent.setData(Uri.parse("market://details?id=" + context.getPackageName())), PackageManager.MATCH_DEFAULT_ONLY).size() <= 0) {
            //没安装应用商店不提示
            return true;
        }
        // With a market app present, skipping depends only on the flag stored by setRated.
        return preferences.getBoolean("rated", false);
    }

    /**
     * launch_count starts at 0, so the first call stores 1.
     */
    public synchronized void incrementLaunchCount() {
        final int nVal = getLaunchCount();
        preferences.edit().putInt("launch_count", nVal + 1).commit();
    }

    /**
     * Once stored, isRateSkipped returns true in every case, so shouldPromptRate stays false.
     */
    public synchronized void setRated() {
        preferences.edit().putBoolean("rated", true).commit();
    }
}
