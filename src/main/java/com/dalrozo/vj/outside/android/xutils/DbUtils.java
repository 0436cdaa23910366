/*
 * Holds a static map from string keys to DbUtils instances, along with empty nested config, cache
 * and listener types.
 */
package com.dalrozo.vj.outside.android.xutils;

import java.util.HashMap;

public class DbUtils {
    private static HashMap<String, DbUtils> daoMap = new HashMap<String, DbUtils>();

    public static class DaoConfig {

    }

    private class FindTempCache {

    }

    public interface DbUpgradeListener {
    }
}
