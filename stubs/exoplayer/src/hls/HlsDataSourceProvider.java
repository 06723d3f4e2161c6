// Stand-in for ExoPlayer's DefaultHlsDataSourceFactory: playlists and segments are read through the
// given data source factory.
package hls;

import upstream.DataStream;

public class HlsDataSourceProvider implements DataStream.Factory {
    public final DataStream.Factory dataSourceFactory;

    public HlsDataSourceProvider(DataStream.Factory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public DataStream createDataSource() {
        return dataSourceFactory.createDataSource();
    }
}
