// Stand-in for Firebase Remote Config, whose server is not had here. The server is a Java
// properties file named by the system property "remoteconfig.file"; without it fetch fails, as
// the real one does offline. Fetched values are read only after activateFetched.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private Properties fetched;
    private Properties activated = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /**
     * The task is already complete when returned, while the real fetch completes later over the
     * network.
     */
    public Task<Void> fetch() {
        String path = System.getProperty("remoteconfig.file");
        if (path == null) return Tasks.forException(new IOException("no remote config server"));
        Properties values = new Properties();
        try (Reader reader = new FileReader(path)) {
            values.load(reader);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        fetched = values;
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values the ones read; false when nothing new was fetched. */
    public boolean activateFetched() {
        if (fetched == null) return false;
        activated = fetched;
        fetched = null;
        return true;
    }

    public String getString(String key) {
        return activated.getProperty(key, "");
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(activated.getProperty(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
