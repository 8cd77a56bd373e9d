// Stand-in for the analytics kit that SdkLoader starts; it reports nothing.
package unnamed;

public class AnalyticsKit {
}
