package androidx.databinding;

/** The entry point DataBindingUtil loads: the screen-sharing app's mapper. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.gardatix.airmediaui.DataBinderMapperImpl());
    }
}
