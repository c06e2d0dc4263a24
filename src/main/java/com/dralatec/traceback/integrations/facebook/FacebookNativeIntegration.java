/*
 * Wraps the native listener of an Audience Network ad that an activity holds. Each activity-start
 * event, taken on the main thread, starts a two-step reflective search through the agent: first
 * the activity's fields for a value that is an Ad, then that ad's fields for one declared as
 * NativeAdListener. The value found there is replaced by a NativeListenerWrapper that delegates to
 * it and keeps only a weak reference to its ad. setupListeners and destroy do nothing, so register
 * is the only entry point.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAdListener;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * The concrete FacebookNativeAdsIntegration. Native ad tracking: when an
 * activity starts, finds the Audience Network ad it holds and puts a {@link NativeListenerWrapper}
 * in front of the ad's native listener, which then reports the ad's impressions and clicks.
 */
final class FacebookNativeIntegration extends FacebookNativeAdsIntegration {

    FacebookNativeIntegration(DralatecConnector connector) {
        super(connector);
    }

    @Override
    public void setupListeners() {
    }

    @Override
    public void register() {
        // The activity is the event's first argument; when it is null no scan is made.
        registerForEventOnMainThread(EVENT_ACTIVITY_STARTED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject params, Object... args) {
                Object activity = getParam(0, args);
                if (activity != null) {
                    wrapAdListener(activity);
                }
            }
        });
    }

    @Override
    public void destroy() {
    }

    void wrapAdListener(Object activity) {
        // One field getter serves both scans, so the activity and the ad are walked with the same
        // agent field listing.
        FieldGetter fieldGetter = new FieldGetter() {
            @Override
            public Field[] get(Object obj) {
                return getAgent().getFields(obj, true);
            }
        };

        // Takes the first field the agent yields whose current value is an Ad, searched only
        // within the native class prefixes.
        ObjectField adField = getAgent().getObjectField(activity, new ObjectFieldChecker() {
            @Override
            public boolean check(ObjectField objectField) {
                return objectField.getValue() instanceof Ad;
            }
        }, fieldGetter, getNativeClassPrefixesToScan(), 2);
        // An activity holding no ad leaves nothing to wrap.
        if (adField == null) {
            return;
        }

        Ad ad = (Ad) adField.getValue();
        ObjectField listenerField = getAgent().getObjectField(ad, new ObjectFieldChecker() {
            @Override
            public boolean check(ObjectField objectField) {
                // Matches on the field's declared type, not its value, so the field is found even
                // before a listener is set in it, and a field declared as a subtype or supertype
                // is skipped.
                return objectField.getField().getType().equals(NativeAdListener.class);
            }
        }, fieldGetter, getNativeClassPrefixesToScan(), 4);
        // An earlier activity start may already have put a wrapper here; checking for one keeps a
        // wrapper from being wrapped again.
        if (listenerField != null && !(listenerField.getValue() instanceof NativeListenerWrapper)) {
            listenerField.setValue(new NativeListenerWrapper((AdListener) listenerField.getValue(), ad));
        }
    }

    /**
     * Implementing NativeAdListener lets the wrapper be stored back into the field declared with
     * that type.
     */
    final class NativeListenerWrapper extends AdListenerWrapper implements NativeAdListener {
        private final WeakReference<Ad> wrappedAd;

        NativeListenerWrapper(AdListener delegate, Ad ad) {
            super(delegate);
            // The weak reference does not stop the ad from being collected.
            wrappedAd = new WeakReference<Ad>(ad);
        }

        // Only the ad whose listener this wraps is reported as displayed
        @Override
        public boolean shouldDisplay(Ad ad) {
            // Identity comparison; once the ad is collected get() gives null, and no non-null ad
            // matches any more.
            return ad == wrappedAd.get();
        }
    }
}
