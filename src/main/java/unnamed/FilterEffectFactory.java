package unnamed;

import android.content.Context;

import com.brinedor.starcamera.camera.model.FilterInfo;

/**
 * The editor's FilterFactory: it makes the same filter under the name FilterEffect.
 */
public class FilterEffectFactory extends FilterFactory {
    private static FilterEffectFactory instance;

    public static synchronized FilterEffectFactory getInstance(Context context) {
        if (instance == null) {
            instance = new FilterEffectFactory();
        }
        return instance;
    }

    public FilterEffect createEffect(FilterInfo filterInfo) {
        return new FilterEffect(filterInfo);
    }
}
