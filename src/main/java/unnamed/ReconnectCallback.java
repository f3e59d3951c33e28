package unnamed;

import android.content.Context;
import android.net.NetworkInfo;

import com.wireguard.android.backend.ScreenBroadcastReceiver;
import com.wireguard.config.Config;

import java9.util.function.BiConsumer;

/**
 * Completion of the tunnel's config lookup after a network change: hands the network, the
 * context and the lookup's outcome to ScreenBroadcastReceiver.reconnectAfterDrop, which decides
 * whether to reconnect.
 */
public final class ReconnectCallback implements BiConsumer<Config, Throwable> {
    private final NetworkInfo networkInfo;
    private final Context context;

    public ReconnectCallback(NetworkInfo networkInfo, Context context) {
        this.networkInfo = networkInfo;
        this.context = context;
    }

    @Override
    public void accept(Config config, Throwable throwable) {
        ScreenBroadcastReceiver.reconnectAfterDrop(networkInfo, context, config, throwable);
    }
}
