// Stand-in for the class the data-binding compiler generates for the app: the merged mapper of
// the app's modules that have data-binding layouts (here com.gardenor.core.playerwrapper).
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("com.gardenor.core.playerwrapper");
    }
}
