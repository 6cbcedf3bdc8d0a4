/*
 * Parses an ad configuration JSON into display settings and a list of AdItem entries, builds a
 * playback sequence from them, and hands items out one at a time. newInstance must run first and
 * buildSequence next, because nextAd and getAdTypes read adSequence. The sequence starts with the
 * first ad whose type matches firstType, followed by ten picks made at random or in list order.
 * AdItem works out where a downloaded ad image is stored and whether the item can be shown.
 */
package org.brivelor.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

import org.brivelor.app.file.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo {
    private static final String TAG = "AdInfo";
    private boolean hasNetAd = false;
    public int interval;
    public String displayType;
    public String firstType;

    public ArrayList<AdItem> ads = new ArrayList<AdItem>();

    /**
     * Static, so one position is shared by every AdInfo instance; -1 makes the first advancing
     * nextAd call land on index 0.
     */
    private static int currentIndex = -1;

    /**
     * Null until buildSequence runs, which replaces it with a new list on each call.
     */
    private ArrayList<AdItem> adSequence;

    public void resetIndex() {
        currentIndex = -1;
    }

    @Override
    public String toString() {
        StringBuilder sbuilder = new StringBuilder();

        sbuilder.append("\n");
        sbuilder.append("Interval : ").append(interval).append("\n");
        sbuilder.append("Display type : ").append(displayType).append("\n");

        for (AdItem item : ads) {
            sbuilder.append("=========BEGIN=========").append("\n");
            sbuilder.append(item).append("\n");
        }

        return sbuilder.toString();
    }

    public static class AdItem {
        public String type;

        // network ad specific
        public String image;
        public String link;
        public String localFile;
        public int version;

        @Override
        public String toString() {
            final String LINE = "\n";
            StringBuilder sbuilder = new StringBuilder();
            sbuilder.append("Type  : ").append(type).append(LINE).append("Image : ").append(image).append(LINE)
                    .append("Link  : ").append(link).append(LINE);
            return sbuilder.toString();
        }

        public boolean isAvailable(Context context) {
            // The non-short-circuit & means isCached runs even when the other checks have already
            // failed. An item counts only if it is of type "net", has a link and a local file
            // name, and that file exists.
            boolean valid = !TextUtils.isEmpty(link) & !TextUtils.isEmpty(localFile) & "net".equals(type);
            return this.isCached(context) & valid;
        }

        public boolean isCached(Context context) {
            if (null == context) {
                return false;
            }

            return FileUtils.fileExists(localPath(context));
        }

        public String localPath(Context context) {
            // AdConfig.useSdCard selects a fixed external path; otherwise the file sits directly
            // in the app cache directory.
            return AdConfig.useSdCard ? String.format("/sdcard/tmp/%s", localFile) : String.format(
                    "%s/%s", context.getCacheDir().getAbsoluteFile(), localFile);
        }
    }

    /**
     * Returns the whole stream as one string with line breaks dropped, or null when either
     * argument is null or reading throws.
     */
    public static String readStream(Context context, InputStream in) {
        if (null == in || null == context) {
            return null;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder builder = new StringBuilder();

            String line;
            while (null != (line = reader.readLine())) {
                builder.append(line);
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static AdInfo newInstance(String adContent) {

        if (AdConfig.debugMode) {
            Log.e(TAG, "ADInfo newInstance : ....");
        }

        if (TextUtils.isEmpty(adContent)) {
            return null;
        }

        try {
            AdInfo adInfo = new AdInfo();
            JSONObject root = new JSONObject(adContent);
            // A missing "ad" object, or a missing interval, display, first, available_ads or
            // per-entry "ad" field, throws and makes the method return null.
            JSONObject adObj = root.getJSONObject("ad");

            adInfo.interval = adObj.getInt("interval");
            adInfo.displayType = adObj.getString("display");
            adInfo.firstType = adObj.getString("first");

            JSONArray avaiableAds = adObj.getJSONArray("available_ads");

            for (int i = 0; i < avaiableAds.length(); i++) {
                JSONObject avaiableAd = avaiableAds.getJSONObject(i);
                if (null != avaiableAd) {

                    AdItem adItem = new AdInfo.AdItem();
                    adItem.type = avaiableAd.getString("ad");

                    if (AdConfig.debugMode) {
                        Log.e(TAG, "Ad TYPE : " + adItem.type);
                    }

                    // A missing or incomplete "detail" is only logged; the item is still added,
                    // but without the fields that isAvailable needs.
                    try {
                        JSONObject detailObj = avaiableAd.getJSONObject("detail");
                        if (null != detailObj) {
                            adItem.image = detailObj.getString("img");
                            adItem.link = detailObj.getString("addr");
                            adItem.localFile = detailObj.getString("local");
                            adItem.version = detailObj.getInt("ver");

                            // Set only when the whole detail block parsed for a "net" item.
                            if ("net".equals(adItem.type)) {
                                adInfo.hasNetAd = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    adInfo.ads.add(adItem);
                }
            }
            return adInfo;
        } catch (Exception ignored) {
        }

        return null;
    }

    public void buildSequence() {
        synchronized (this) {
            if (AdConfig.debugMode) {
                Log.e(TAG, "Build ad sequence.....");
            }
            adSequence = new ArrayList<AdItem>();
            // first ad
            for (AdItem ad : ads) {
                // Only the first match is taken; if nothing matches, the sequence holds just the
                // ten picks below.
                if (ad.type.equals(firstType)) {
                    adSequence.add(ad);
                    break;
                }
            }

            if ("random".equals(displayType)) {
                final int MAX_SEQUENCE_LENGTH = 10;
                Random random = new Random(System.currentTimeMillis());
                for (int i = 0; i < MAX_SEQUENCE_LENGTH; i++) {
                    // ads must be non-empty in both branches, since nextInt(0) and i % 0 both
                    // throw.
                    int index = random.nextInt(ads.size());
                    adSequence.add(ads.get(index));
                }
            } else {
                // Sequence of length 10 in list order
                for (int i = 0; i < 10; i++) {
                    // With three ads a, b and c, this appends a b c a b c a b c a.
                    adSequence.add(ads.get(i % ads.size()));
                }
            }
        }
    }

    /**
     * When turn is true or the display type is "in_turn", the index advances and wraps;
     * "sequential" pins it to 0; any other type leaves it unchanged. For example, starting from -1
     * on an 11-entry sequence, successive calls give 0, 1, … 10 and then 0 again.
     */
    public synchronized AdItem nextAd(boolean turn) {
        if (turn) {
            currentIndex = (currentIndex + 1) % adSequence.size();
        } else if ("in_turn".equals(displayType)) {
            currentIndex = (currentIndex + 1) % adSequence.size();
        } else if ("sequential".equals(displayType)) {
            currentIndex = 0;
        }

        if (AdConfig.debugMode) {
            Log.e(TAG, "AD sequence index = " + currentIndex);
        }

        // An out-of-range index such as -1 is caught here and yields null.
        try {
            return adSequence.get(currentIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lists the type of each sequence entry, one per line, in playback order.
     */
    public String getAdTypes() {
        synchronized (this) {

            StringBuilder build = new StringBuilder();
            for (AdItem ad : adSequence) {
                build.append(ad.type).append("\n");
            }
            return build.toString();
        }
    }
}
