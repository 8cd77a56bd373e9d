// Stand-in for the crash reporting kit that SdkLoader starts; it reports nothing.
package unnamed;

public class CrashReportKit {
}
