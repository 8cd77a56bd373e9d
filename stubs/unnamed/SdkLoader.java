// Stand-in for the crash reporting and analytics SDK's loader: there is no reporting service
// here, so starting the kits does nothing.
package unnamed;

import android.content.Context;

public class SdkLoader {

    public static void init(Context context, Object... kits) {
    }
}
