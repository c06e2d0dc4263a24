package com.dralatec.traceback.integrations.facebook;

import android.content.Context;

import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.attribution.BuildFlags;
import com.dralatec.traceback.attribution.StringDecoder;
import com.facebook.ads.BuildConfig;

/**
 * The base of the Facebook connector: tracks
 * Facebook Audience Network ads, banners through FacebookAdIntegration and native ads through
 * FacebookNativeIntegration.
 */
class FacebookConnector extends DralatecConnector {

    FacebookConnector(Context context, IAgent agent) {
        super(context, agent);
    }

    @Override
    public void initialize() {
        // The banner integration is added on every SDK version; only the native one depends on the
        // probe.
        addAdListener(new FacebookAdIntegration(this));

        // The native integration wraps listeners of the native listener type, which older SDKs lack
        if (ListenerProbe.create(BuildFlags.useDirectReferences()).probe()) {
            addAdListener(new FacebookNativeIntegration(this));
        }
    }

    @Override
    public String getConnectorName() {
        return StringDecoder.facebookConnectorName;
    }

    @Override
    public String getConnectorDisplayName() {
        return StringDecoder.facebookConnectorDisplayName;
    }

    @Override
    public String getConnectorVersion() {
        // The version of this connector, not of the SDK; both values come from TracebackFacebook.
        return TracebackFacebook.CONNECTOR_VERSION;
    }

    @Override
    public String getSdkVersion() {
        // VERSION_NAME is a compile-time constant, so this is the SDK version the connector was
        // built against.
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public String getMinAgentVersion() {
        return TracebackFacebook.MIN_AGENT_VERSION;
    }

    // No supported range of the SDK is known: every version it reports is accepted
    @Override
    public String getMinSdkVersion() {
        return getSdkVersion();
    }

    @Override
    public String getMaxSdkVersion() {
        return getSdkVersion();
    }
}
