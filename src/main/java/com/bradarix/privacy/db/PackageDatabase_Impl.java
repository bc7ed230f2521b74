package com.bradarix.privacy.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PackageDatabase_Impl extends PackageDatabase {
  private volatile PackageDao _packageDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PackageTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packagename` TEXT, `packagetips` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"26420ad6f3b78784b15c381c9447cae8\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `PackageTable`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsPackageTable = new HashMap<String, TableInfo.Column>(3);
        _columnsPackageTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPackageTable.put("packagename", new TableInfo.Column("packagename", "TEXT", false, 0));
        _columnsPackageTable.put("packagetips", new TableInfo.Column("packagetips", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPackageTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPackageTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPackageTable = new TableInfo("PackageTable", _columnsPackageTable, _foreignKeysPackageTable, _indicesPackageTable);
        final TableInfo _existingPackageTable = TableInfo.read(_db, "PackageTable");
        if (! _infoPackageTable.equals(_existingPackageTable)) {
          throw new IllegalStateException("Migration didn't properly handle PackageTable(com.bradarix.privacy.db.PackageTable).\n"
                  + " Expected:\n" + _infoPackageTable + "\n"
                  + " Found:\n" + _existingPackageTable);
        }
      }
    }, "26420ad6f3b78784b15c381c9447cae8", "0238ac04360d9b40e82e45f41d2d7341");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "PackageTable");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `PackageTable`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PackageDao getPackageDao() {
    if (_packageDao != null) {
      return _packageDao;
    } else {
      synchronized(this) {
        if(_packageDao == null) {
          _packageDao = new PackageDao_Impl(this);
        }
        return _packageDao;
      }
    }
  }
}
