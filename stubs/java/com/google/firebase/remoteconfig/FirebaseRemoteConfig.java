// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), not served to this build.
// The "server" is stubs/resources/remote_config.properties, read from the class path (no network).
// A fetch reads it unless the last fetch is younger than the minimum fetch interval (then the
// fetched copy is kept); activating makes the fetched values the active ones, and the task's
// result tells whether they changed. The getters answer from the active values: a missing key
// gives "", false or 0.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance = null;

    private long minimumFetchIntervalInSeconds = 0;
    private Properties fetched = null;
    private long fetchedAt = 0;
    private final Properties active = new Properties();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        minimumFetchIntervalInSeconds = settings.minimumFetchIntervalInSeconds;
        System.out.println("RemoteConfig: minimum fetch interval " + minimumFetchIntervalInSeconds + " s");
        return new Task<Void>(null, null);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        long now = System.currentTimeMillis();
        if (fetched == null || now - fetchedAt >= minimumFetchIntervalInSeconds * 1000) {
            Properties server = new Properties();
            try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream("/remote_config.properties")) {
                if (in == null) {
                    throw new IOException("remote_config.properties not found");
                }
                server.load(in);
            } catch (IOException e) {
                System.out.println("RemoteConfig: fetch failed: " + e.getMessage());
                return new Task<Boolean>(null, e);
            }
            fetched = server;
            fetchedAt = now;
            System.out.println("RemoteConfig: fetched " + server);
        }
        boolean changed = !active.equals(fetched);
        active.clear();
        active.putAll(fetched);
        System.out.println("RemoteConfig: activated, changed " + changed);
        return new Task<Boolean>(changed, null);
    }

    public synchronized String getString(String key) {
        return active.getProperty(key, "");
    }

    public synchronized boolean getBoolean(String key) {
        String value = active.getProperty(key, "").trim();
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    public synchronized double getDouble(String key) {
        String value = active.getProperty(key, "").trim();
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    public synchronized long getLong(String key) {
        String value = active.getProperty(key, "").trim();
        return value.isEmpty() ? 0 : Long.parseLong(value);
    }
}
