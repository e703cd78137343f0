// Stand-in for AndroidX's Fragment (play-services-maps 17 builds SupportMapFragment on it; the app runs on support 28).
package androidx.fragment.app;

/**
 * The support library's Fragment under the AndroidX name, so the app's support FragmentManager
 * can hold a SupportMapFragment. Maps only run where Google Play services are present.
 */
public class Fragment extends android.support.v4.app.Fragment {
}
