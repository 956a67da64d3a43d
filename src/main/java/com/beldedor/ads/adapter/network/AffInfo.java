/*
 * Holds one ad placement's configuration, filled from JSON by reflection, and derives a cache key
 * from the format and network key. fromJson sets each public field whose snake_case name appears
 * in the JSON. getCacheKey picks which id identifies the placement for that network and format.
 * Because equals and hashCode both go through getCacheKey, two entries with the same key are
 * interchangeable in sets and maps even when their other fields differ, and network must be set
 * before either is used.
 */
package com.beldedor.ads.adapter.network;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

public class AffInfo {

    /**
     * Set only by the constructor; fromJson skips AdFormat-typed fields, so JSON cannot change it.
     */
    public AdFormat format;
    public String network;
    public String label;
    public String trackUrl;
    public String clickUrl;
    public String impressionUrl;
    public String callbackUrl;
    public long timeoutMillis;
    public long expiryMillis;
    public boolean enabled;
    public int priority;
    public int weight;

    public String playableId;
    public String appId;
    public String slotId;

    public String placementId;

    public String subSlotId;
    public String zoneIds;

    public String unitId;

    /**
     * An int, so a missing slot_index leaves 0 and getCacheKey still appends it, e.g. "nend_0".
     */
    public int slotIndex;


    public String clientKey;
    public String authKey;

    public String mediaUrl;

    public String description;
    public String imageUrl;
    public String iconUrl;
    public String extraData;
    public String loadedAt;

    public AffInfo(AdFormat format) {
        this.format = format;
    }

    /**
     * Reads an AffInfo from its JSON form: each field under the snake_case of its name
     * (placementId as "placement_id"); absent keys keep the field's default.
     */
    public static AffInfo fromJson(AdFormat format, JSONObject json) {
        AffInfo info = new AffInfo(format);
        // getFields returns public fields only, which here covers every field of the class.
        for (Field field : AffInfo.class.getFields()) {
            // Worked example: "placementId" becomes "placement_id" and "timeoutMillis" becomes
            // "timeout_millis"; a name without capitals, such as "label", is used unchanged.
            String key = field.getName().replaceAll("([A-Z])", "_$1").toLowerCase(Locale.US);
            // Absent keys are skipped, so those fields keep their defaults of null, 0 or false.
            if (Modifier.isStatic(field.getModifiers()) || field.getType() == AdFormat.class || !json.has(key)) {
                continue;
            }
            // A value that cannot be coerced to the field's type makes the getter throw; the empty
            // catch leaves that field at its default and the loop goes on to the remaining fields.
            try {
                if (field.getType() == String.class) {
                    field.set(info, json.getString(key));
                } else if (field.getType() == long.class) {
                    field.setLong(info, json.getLong(key));
                } else if (field.getType() == int.class) {
                    field.setInt(info, json.getInt(key));
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(info, json.getBoolean(key));
                }
            } catch (Exception ignored) {
            }
        }
        return info;
    }

    /**
     * Starts from the network key and appends the id that tells placements apart for that network
     * and format; e.g. format BANNER, network "admob", placementId "p1" gives "admob_p1". A null
     * id is appended as the text "null". Networks with no branch in their format, every EXIT entry
     * and a null format all return the bare network key.
     */
    public String getCacheKey() {
        String cacheKey = network;

        // Banner and rectangle: inmobi, gdt and batmobi use subSlotId; every other network appends
        // placementId through either of the last two branches.
        if (format == AdFormat.BANNER || format == AdFormat.RECTANGLE) {
            if (network.equals(AdNetwork.INMOBI.getKey()) || network.equals(AdNetwork.GDT.getKey())
                    || network.equals(AdNetwork.BATMOBI.getKey()) ) {
                cacheKey += ("_" + subSlotId);
            } else if (network.equals(AdNetwork.ADMOB.getKey()) || network.equals(AdNetwork.FACEBOOK.getKey())
                    || network.equals(AdNetwork.VK.getKey())) {
                cacheKey += ("_" + placementId);
            } else {
                cacheKey += ("_" + placementId);
            }
        }

        else if (format == AdFormat.EXIT) {

        }

        else if (format == AdFormat.INTERSTITIAL) {
            if (network.equals(AdNetwork.ADMOB.getKey()) || network.equals(AdNetwork.FACEBOOK.getKey()) ||
                    network.equals(AdNetwork.FACEBOOK_R.getKey()) || network.equals(AdNetwork.INNER.getKey()) ||
                    network.equals(AdNetwork.FBN.getKey()) || network.equals(AdNetwork.VK.getKey())) {
                cacheKey += ("_" + placementId);
            } else if (network.equals(AdNetwork.UNITY.getKey()) || network.equals(AdNetwork.VUNGLE.getKey()) ||
                    network.equals(AdNetwork.INMOBI.getKey()) || network.equals(AdNetwork.YOUAPPI.getKey()) ||
                        network.equals(AdNetwork.YOUAPPI_R.getKey()) || network.equals(AdNetwork.APPNEXT.getKey()) ||
                    network.equals(AdNetwork.DAP.getKey()) || network.equals(AdNetwork.GDT.getKey()) ||
                    network.equals(AdNetwork.TAPJOY.getKey()) || network.equals(AdNetwork.BATMOBI.getKey())) {
                cacheKey += ("_" + subSlotId);
            } else if (network.equals(AdNetwork.DOMOB.getKey()) ||
                    network.equals(AdNetwork.IRONSOURCE.getKey())) {
                // domob and ironsource interstitials keep the bare network key, so at most one
                // such entry per network can be held in a keyed collection.
                cacheKey += ("");
            } else if (network.equals(AdNetwork.CHARTBOOST.getKey())) {
                cacheKey += "_inter";
            }else if (network.equals(AdNetwork.MAIO.getKey()) || network.equals(AdNetwork.APPLOVIN.getKey()) ||
                    network.equals(AdNetwork.ADCOLONY.getKey())) {
                cacheKey += ("_" + slotId);
            } else if (network.equals(AdNetwork.MOBVISTA.getKey())) {
                cacheKey += ("_" + unitId);
            } else if (network.equals(AdNetwork.NEND.getKey())) {
                cacheKey += ("_" + slotIndex);
            } else if (network.equals(AdNetwork.PLAYABLEADS.getKey()) || network.equals(AdNetwork.PLAYABLEADS_INNER.getKey())) {
                cacheKey += ("_" + playableId);
            } else if (network.equals(AdNetwork.ADMOB_R.getKey())) {
                // The reward-interstitial variants replace the key outright, producing the same
                // string as the admob and ironsource reward-video branches below, so those entries
                // compare equal across the two formats.
                cacheKey = "admob_reward_video";
            } else if (network.equals(AdNetwork.IRONSOURCE_R.getKey())) {
                cacheKey = "ironsource_reward_video";
            }

        } else if (format == AdFormat.REWARDVIDEO) {
            if (network.equals(AdNetwork.ONEWAY.getKey())
                    || network.equals(AdNetwork.PLAYABLEADS.getKey()) || network.equals(AdNetwork.PLAYABLEADS_INNER.getKey())
                    || network.equals(AdNetwork.CENTRIXLINK.getKey()) || network.equals(AdNetwork.DOMOB.getKey())) {
                // These networks keep the bare key, so all their reward-video entries collapse to
                // one.
                cacheKey += ("");
            } else if (network.equals(AdNetwork.CHARTBOOST.getKey())
                    || network.equals(AdNetwork.DAP.getKey())) {
                cacheKey += ("_video");
            }else if (network.equals(AdNetwork.VUNGLE.getKey()) || network.equals(AdNetwork.UNITY.getKey()) ||
                    network.equals(AdNetwork.APPNEXT.getKey()) || network.equals(AdNetwork.YOUAPPI.getKey()) ||
                    network.equals(AdNetwork.TAPJOY.getKey())
                    ) {
                cacheKey += ("_" + subSlotId);
            } else if (network.equals(AdNetwork.FACEBOOK.getKey()) || network.equals(AdNetwork.VK.getKey())) {
                cacheKey += ("_" + placementId);
            } else if (network.equals(AdNetwork.MAIO.getKey()) ||
                         network.equals(AdNetwork.APPLOVIN.getKey()) || network.equals(AdNetwork.ADCOLONY.getKey())) {
                cacheKey += ("_" + slotId);
            } else if (network.equals(AdNetwork.MOBVISTA.getKey())) {
                cacheKey += ("_" + unitId);
            } else if (network.equals(AdNetwork.NEND.getKey())) {
                cacheKey += ("_" + slotIndex);
            } else if (network.equals(AdNetwork.ADMOB.getKey())) {
                // admob and ironsource reward video ignore every id, so all such entries share one
                // fixed key.
                cacheKey = "admob_reward_video";
            } else if (network.equals(AdNetwork.IRONSOURCE.getKey())) {
                cacheKey = "ironsource_reward_video";
            }

        }

        return cacheKey;
    }

    @Override
    public String toString() {
        // Returns label, which is null unless the JSON supplied it.
        return label;
    }

    /**
     * Equality and hashCode go by cache key only.
     */
    @Override
    public boolean equals(Object o) {
        // Non-AffInfo and null arguments give false; otherwise this entry's getCacheKey is called,
        // which throws NullPointerException when its network is null.
        if (o instanceof AffInfo) {
            return getCacheKey().equals(((AffInfo) o).getCacheKey());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals because both derive from getCacheKey; since the fields are public
        // and mutable, changing network or an id after insertion into a hash collection changes
        // the hash.
        return getCacheKey().hashCode();
    }
}
