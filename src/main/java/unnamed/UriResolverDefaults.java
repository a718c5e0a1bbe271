package unnamed;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.ResolvingDataSource;

/**
 * ResolvingDataSource.Resolver 接口中 resolveReportedUri 方法的默认实现。
 */
public final class UriResolverDefaults {

    /**
     * 直接返回 `uri` 参数，不对 URI 进行任何解析或修改。
     *
     * @param uri 数据 URI。
     * @return 与 `uri` 参数相同。
     */
    public static Uri resolveReportedUri(ResolvingDataSource.Resolver resolver, Uri uri) {
        return uri;
    }
}
