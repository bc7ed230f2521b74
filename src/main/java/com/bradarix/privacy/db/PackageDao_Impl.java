package com.bradarix.privacy.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PackageDao_Impl implements PackageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPackageTable;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPackageTable;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPackageTable;

  public PackageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPackageTable = new EntityInsertionAdapter<PackageTable>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `PackageTable`(`id`,`packagename`,`packagetips`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PackageTable value) {
        stmt.bindLong(1, value.getId());
        if (value.getPackagename() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPackagename());
        }
        if (value.getPackagetips() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPackagetips());
        }
      }
    };
    this.__deletionAdapterOfPackageTable = new EntityDeletionOrUpdateAdapter<PackageTable>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `PackageTable` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PackageTable value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfPackageTable = new EntityDeletionOrUpdateAdapter<PackageTable>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `PackageTable` SET `id` = ?,`packagename` = ?,`packagetips` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PackageTable value) {
        stmt.bindLong(1, value.getId());
        if (value.getPackagename() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPackagename());
        }
        if (value.getPackagetips() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPackagetips());
        }
        stmt.bindLong(4, value.getId());
      }
    };
  }

  @Override
  public long insert(PackageTable packageTable) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfPackageTable.insertAndReturnId(packageTable);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(PackageTable... users) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfPackageTable.handleMultiple(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(PackageTable... users) {
    __db.beginTransaction();
    try {
      __updateAdapterOfPackageTable.handleMultiple(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PackageTable> getAllPackage() {
    final String _sql = "SELECT * FROM PackageTable";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPackagename = _cursor.getColumnIndexOrThrow("packagename");
      final int _cursorIndexOfPackagetips = _cursor.getColumnIndexOrThrow("packagetips");
      final List<PackageTable> _result = new ArrayList<PackageTable>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PackageTable _item;
        _item = new PackageTable();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpPackagename;
        _tmpPackagename = _cursor.getString(_cursorIndexOfPackagename);
        _item.setPackagename(_tmpPackagename);
        final String _tmpPackagetips;
        _tmpPackagetips = _cursor.getString(_cursorIndexOfPackagetips);
        _item.setPackagetips(_tmpPackagetips);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
