// Stand-in for the Play Store's install-referrer service (com.android.vending), which does not
// exist here: it answers the client with the referrer the store recorded for the asking package.
package com.google.android.finsky.externalreferrer;

import android.os.Bundle;

import java.util.Map;

public class GetInstallReferrerService extends IGetInstallReferrerService.Stub {

    private final Map<String, String> referrers;

    public GetInstallReferrerService(Map<String, String> referrers) {
        this.referrers = referrers;
    }

    @Override
    public Bundle c(Bundle request) {
        Bundle answer = new Bundle();
        answer.putString("install_referrer", referrers.get(request.getString("package_name")));
        return answer;
    }
}
