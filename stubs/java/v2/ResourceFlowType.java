// Stand-in for the GameAnalytics SDK (obfuscated v2 package, not served).
package v2;

public enum ResourceFlowType {
    Undefined, Source, Sink
}
