// Stand-in for the class androidx.databinding.DataBinderMapperImpl that the data-binding compiler generates in each
// app (no compiler here): it registers the app's mapper, com.lanmetra.thechurchapp.AppDataBinderMapper, with the
// runtime. It is looked up by name, as this source root is compiled also while the app's mapper is left out of the
// build; without it no layout is bound.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    private static final String APP_MAPPER = "com.lanmetra.thechurchapp.AppDataBinderMapper";

    DataBinderMapperImpl() {
        try {
            addMapper((DataBinderMapper) Class.forName(APP_MAPPER).getDeclaredConstructor().newInstance());
        } catch (ClassNotFoundException e) {
            // the app's mapper is not in this build
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + APP_MAPPER, e);
        }
    }
}
