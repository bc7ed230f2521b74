package com.bradarix.privacy.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface PackageDao {
    @Insert
    long insert(PackageTable packageTable);

    @Delete
    void delete(PackageTable... users);

    @Update
    void update(PackageTable... users);

    @Query("SELECT * FROM PackageTable")
    List<PackageTable> getAllPackage();
}
