package com.bradarix.privacy.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {
        PackageTable.class
},version = 1,exportSchema = true)
public abstract class PackageDatabase extends RoomDatabase {
    public abstract PackageDao getPackageDao();
    private static final String DB_NAME = "PackageDatabase.db";
    private static volatile PackageDatabase instance;

    public static synchronized PackageDatabase getInstance(Context context) {
        if (instance == null) {
            instance = create(context);
        }
        return instance;
    }

    private static PackageDatabase create(final Context context) {
        return Room.databaseBuilder(
                context,
                PackageDatabase.class,
                DB_NAME).build();
    }
}
