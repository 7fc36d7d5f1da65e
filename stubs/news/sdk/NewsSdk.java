// Stand-in for the outside news SDK and its ads that NewsInitializer.initSdk/initAds set up when
// the app starts; no registry serves them. Setting up does nothing here, and ads never load.
package news.sdk;

import android.app.Application;

public class NewsSdk {

    public static void init(Application application) {
    }

    public static void initAds(Application application) {
    }
}
