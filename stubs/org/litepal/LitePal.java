// Stand-in for the LitePal ORM (org.litepal, not packaged): the SDK only calls initialize, and
// no code here uses LitePal's database.
package org.litepal;

import android.content.Context;

public class LitePal {

    public static void initialize(Context context) {
    }
}
