/*
 * Keeps one shared SQLite connection for the app's users, results and percentile tables, and turns
 * their rows into User, Result and LMSData objects. getStore opens the database when it is missing
 * or closed and counts callers; closeDB lowers that count and closes the connection when it
 * reaches zero. persist, update and remove write rows and, for users, also change a static cached
 * user list (loaded on first use by getActiveListOfUsers) and notify the registered listeners. The
 * count methods use statements compiled each time the database is opened.
 */
package com.soldatix.bmi.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores static data
 * 
 */
public class Store {
    /**
     * Passed to fetchUsers as the limit to mean "no limit"; no real count can be negative.
     */
    private static final int ALL = -1;
    /**
     * Kept so initDB can reopen the database on a later getStore after closeDB has closed it.
     */
    private static Context applicationContext;
    /**
     * Insertion-ordered set, so listeners hear events in the order they registered, and adding the
     * same listener twice keeps one entry.
     */
    private static Set<IUserChangedEventListener> userChangedListeners = new LinkedHashSet<IUserChangedEventListener>();

    private Store() {
    }

    /**
     * Number of getStore calls not yet matched by closeDB; initDB sets it back to 0 whenever it
     * opens a new connection.
     */
    private static int activitiesUsingDBCounter = 0;

    /**
     * Null until getActiveListOfUsers loads it; being static, it survives closeDB clearing the
     * instance.
     */
    private static List<IUser> allUsersList;
    /**
     * Compiled against the connection that was open at the time, and recompiled by initDB on every
     * reopen.
     */
    private static SQLiteStatement resultsCountForUserStatment;
    private static SQLiteStatement allUsersCountStatment;
    private static SQLiteStatement allResultsCountStatment;

    private static Store instance;

    private static SQLiteDatabase db;

    /**
     * Every call, not only the first, makes sure the database is open and adds one to the counter,
     * so each call needs a matching closeDB. Example: two screens call getStore, the counter is 2;
     * one closeDB leaves 1 and the database stays open.
     */
    public static synchronized Store getStore(Context ctxt) {
        if (instance == null) {
            applicationContext = ctxt.getApplicationContext();
            instance = new Store();
        }
        initDB();
        activitiesUsingDBCounter++;
        return instance;
    }

    /**
     * Does nothing while the connection is open; otherwise it opens the database, compiles the
     * statements and restarts the count at 0, which getStore then raises to 1.
     */
    private static void initDB() {
        if (db == null || !db.isOpen()) {
            try {
                db =
                    applicationContext.openOrCreateDatabase(IDatabaseConstants.DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
            } catch (SQLException sqlex) {
                // NOTHING TO DO.
            }

            prepareStatments();
            activitiesUsingDBCounter = 0;
        }
    }

    /**
     * The per-user statement has one placeholder, bound each time in countResultsForUser.
     */
    private static void prepareStatments() {
        allUsersCountStatment = db.compileStatement("SELECT COUNT(*) FROM USER ;");
        allResultsCountStatment = db.compileStatement("SELECT COUNT(*) FROM RESULT ;");
        resultsCountForUserStatment =
            db.compileStatement("SELECT COUNT(*) FROM RESULT WHERE user_id = ? ;");
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure, in which case nothing else
     * happens. On success the row id becomes the object's id as a string, e.g. row 7 gives "7".
     */
    public synchronized boolean persist(IPersistable t) {
        long rowNumber = db.insert(t.getTableName(), null, t.getContentValues());

        if (rowNumber == -1)
            return false;

        t.setId(rowNumber + "");
        // Keep the cached user list in sync.
        if (t instanceof IUser) {
            this.getActiveListOfUsers().add((IUser) t);
            for (IUserChangedEventListener listener : userChangedListeners) {
                listener.userAddedEvent((IUser) t);
            }
        }
        return rowNumber != -1;
    }

    /**
     * The where clause is built from the id, and db.update returns the number of rows changed; 0
     * means no row had that id, so the method returns false and leaves the cache and listeners
     * alone.
     */
    public synchronized boolean update(IPersistable t) {
        int rowNumber =
            db.update(t.getTableName(), t.getContentValues(), "id = " + t.getId(), null);
        if (rowNumber == 0)
            return false;

        if (t instanceof IUser) {
            // Matching uses User.equals, which compares ids; if the user is not in the cache,
            // lastIndexOf gives -1 and remove throws. The cache is loaded first if this is its
            // first use.
            int i = getActiveListOfUsers().lastIndexOf(t);
            // Removing and re-adding at the same index swaps in the new object while keeping the
            // list order.
            allUsersList.remove(i);
            allUsersList.add(i, (IUser) t);

            for (IUserChangedEventListener listener : userChangedListeners) {
                listener.userUpdatedEvent((IUser) t);
            }
        }

        return true;
    }

    /**
     * Only the USER and RESULT table names are handled; any other table returns false without
     * deleting anything. Success means exactly one row of the target table was deleted.
     */
    public synchronized boolean remove(IPersistable t) {
        boolean result = false;
        String table = t.getTableName();
        // remove all the user data, including results.
        if (table.equals("USER")) {
            // A user's results are deleted before the user row, so no results are left pointing at
            // a deleted user.
            db.delete("RESULT", "user_id=" + t.getId(), null);
            int rowsAffected = db.delete("USER", "id=" + t.getId(), null);
            if (rowsAffected == 1)
                result = true;
        } else if (table.equals("RESULT")) {
            int rowsAffected = db.delete("RESULT", "id=" + t.getId(), null);
            if (rowsAffected == 1)
                result = true;
        }

        if (result && t instanceof IUser) {
            // List.remove finds the cached user through User.equals, which matches on id.
            getActiveListOfUsers().remove(t);
            for (IUserChangedEventListener listener : userChangedListeners) {
                listener.userRemovedEvent((IUser) t);
            }

        }

        return result;

    }

    public synchronized List<IUser> fetchAllUsers() {
        return fetchUsers(ALL);
    }

    /**
     * Rows are read sorted by name descending. The limit is checked only after a user is added, so
     * a limit of 0 still returns the first row.
     */
    public synchronized List<IUser> fetchUsers(int numberOfUsers) {
        List<IUser> userList = new ArrayList<IUser>();
        Cursor currentCursor =
            db.query("USER", null, null, null, null, null, "name desc");
        if (currentCursor.moveToFirst()) {
            boolean notEnough;
            do {
                IUser u = populateUser(currentCursor);
                userList.add(u);
                // With a limit of n the loop stops once the list holds n users; ALL reads every
                // row.
                notEnough = (numberOfUsers == ALL || userList.size() < numberOfUsers);
            } while (currentCursor.moveToNext() && notEnough);
        }
        if (currentCursor != null && !currentCursor.isClosed())
            currentCursor.close();

        return userList;
    }

    /**
     * Reads columns by fixed position, so the query must select every column in table order, which
     * a null projection does. The setters also fill the user's ContentValues, so a fetched user
     * can be handed straight to update.
     */
    private IUser populateUser(Cursor currentCursor) {
        IUser user = new User(this);
        user.setId(currentCursor.getString(IUser.COLUMN.INDEX_ID));
        user.setName(currentCursor.getString(IUser.COLUMN.INDEX_NAME));
        user.setSex(currentCursor.getInt(IUser.COLUMN.INDEX_SEX));
        user.setBirthDay(currentCursor.getInt(IUser.COLUMN.INDEX_BIRTH_DAY));
        user.setBirthMonth(currentCursor.getInt(IUser.COLUMN.INDEX_BIRTH_MONTH));
        user.setBirthYear(currentCursor.getInt(IUser.COLUMN.INDEX_BIRTH_YEAR));
        user.setHeight(currentCursor.getFloat(IUser.COLUMN.INDEX_HEIGHT));
        user.setMeasurementUnit(currentCursor.getInt(IUser.COLUMN.INDEX_MEASURMENT_UNIT));
        return user;
    }

    /**
     * If several rows match, the last one read is returned; if none match, the result is null.
     */
    public synchronized IUser fetchUserWithId(String id) {
        Cursor currentCursor =
            db.query("USER", null, "id = " + id, null, null, null, null);
        IUser u = null;
        if (currentCursor.moveToFirst()) {
            do {
                u = populateUser(currentCursor);
            } while (currentCursor.moveToNext());
        }
        if (currentCursor != null && !currentCursor.isClosed())
            currentCursor.close();
        return u;
    }

    /**
     * Returns the last matching row, or null when there is none. The float age is written into the
     * clause as Java prints it, e.g. 24.5 becomes "24.5". Columns 0 to 15 are read by position, in
     * table order.
     */
    public synchronized LMSData fetchPercentalDataForAge(int sex, float ageMonths) {
        LMSData data = null;
        Cursor currentCursor =
            db.query("precentiledata", null,
                    "sex = " + sex + " and age_months = " + ageMonths, null,
                    null, null, null);

        try {

            if (currentCursor.moveToFirst()) {
                do {
                    data = new LMSData();
                    data.setId(currentCursor.getInt(0));
                    data.setSex(currentCursor.getInt(1));
                    data.setAge(currentCursor.getInt(2));
                    data.setL(currentCursor.getDouble(3));
                    data.setM(currentCursor.getDouble(4));
                    data.setS(currentCursor.getDouble(5));
                    data.setP3(currentCursor.getDouble(6));
                    data.setP5(currentCursor.getDouble(7));
                    data.setP10(currentCursor.getDouble(8));
                    data.setP25(currentCursor.getDouble(9));
                    data.setP50(currentCursor.getDouble(10));
                    data.setP75(currentCursor.getDouble(11));
                    data.setP85(currentCursor.getDouble(12));
                    data.setP90(currentCursor.getDouble(13));
                    data.setP95(currentCursor.getDouble(14));
                    data.setP97(currentCursor.getDouble(15));
                } while (currentCursor.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even if one of the getters throws.
            if (currentCursor != null && !currentCursor.isClosed())
                currentCursor.close();
        }
        return data;
    }

    /**
     * Closes all DB connections.
     */
    public synchronized void closeDB() {
        // Once the counter drops to 0 or below, the instance is cleared and the connection closed;
        // the cached user list and the listeners are kept. A later getStore creates a new instance
        // and reopens the database.
        activitiesUsingDBCounter--;
        if (activitiesUsingDBCounter <= 0) {
            instance = null;
            if (db != null)
                try {
                    db.close();
                } catch (Exception ex) {
                    // Nothing to do here.
                }
        }
    }

    /**
     * Fetches the first ever results for the given N results for the given
     * user.
     */
    public synchronized List<Result> fetchFirstResultsForUser(String userId, int numberOfResults,
            ArrayList<Result> resultsList) {

        // Appends to the caller's list, oldest first by measure_date, and returns that same list.
        // Example: the list holds 1 result and 3 are asked for, so up to 2 more are added. If the
        // list is already full, no row is read.
        Cursor currentCursor =
            db.query("RESULT", null, "user_id = " + userId, null, null, null,
                    "measure_date ASC");

        // The list, with what it already holds, never grows past the number asked for.
        if (resultsList.size() < numberOfResults && currentCursor.moveToFirst()) {

            do {
                resultsList.add(populateResult(currentCursor));
            } while (currentCursor.moveToNext() && resultsList.size() < numberOfResults);
        }

        if (currentCursor != null && !currentCursor.isClosed())
            currentCursor.close();

        return resultsList;
    }

    /**
     * Both kinds of result get the same common fields set below; only the subclass and its two
     * extra fields depend on the type column.
     */
    private Result populateResult(Cursor currentCursor) {
        Result result;
        // The result type column flags a child result, which also carries a z-score and a
        // percentile.
        if (currentCursor.getInt(IResult.COLUMN.INDEX_RESULT_TYPE) == IResult.RESULT_TYPE_CHILD) {
            result = new ChildResult(this);
            ((ChildResult) result).setZscore(currentCursor.getFloat(IResult.COLUMN.INDEX_ZSCORE));
            ((ChildResult) result).setPercentile(currentCursor.getFloat(IResult.COLUMN.INDEX_PERCENTILE));
        } else {
            result = new Result(this);
        }

        result.setId(currentCursor.getString(IResult.COLUMN.INDEX_ID));
        result.setWeight(currentCursor.getFloat(IResult.COLUMN.INDEX_WEIGHT));
        result.setHeight(currentCursor.getFloat(IResult.COLUMN.INDEX_HEIGHT));
        result.setBmi(currentCursor.getFloat(IResult.COLUMN.INDEX_BMI));
        result.setMeasurementDateInMillis(currentCursor.getLong(IResult.COLUMN.INDEX_MEASUREMENTS_DATE));
        result.setMeasurementUnit(currentCursor.getInt(IResult.COLUMN.INDEX_MEASUREMENTS_UNIT));
        result.setYear(currentCursor.getInt(IResult.COLUMN.INDEX_MEASUREMENT_YEAR));
        result.setMonth(currentCursor.getInt(IResult.COLUMN.INDEX_MEASUREMENT_MONTH));
        result.setDay(currentCursor.getInt(IResult.COLUMN.INDEX_MEASUREMENT_DAY));
        result.setWeightRangeMin(currentCursor.getFloat(IResult.COLUMN.INDEX_WEIGHT_RANGE_MIN));
        result.setWeightRangeMax(currentCursor.getFloat(IResult.COLUMN.INDEX_WEIGHT_RANGE_MAX));
        result.setBmiRangeMin(currentCursor.getFloat(IResult.COLUMN.INDEX_BMI_RANGE_MIN));
        result.setBmiRangeMax(currentCursor.getFloat(IResult.COLUMN.INDEX_BMI_RANGE_MAX));
        result.setWeightCategory(currentCursor.getInt(IResult.COLUMN.INDEX_WEIGHT_CATEGORY));
        result.setUserFK(currentCursor.getLong(IResult.COLUMN.INDEX_USER_FK));
        return result;
    }

    /**
     * The name is bound as a parameter rather than joined into the clause. String.valueOf turns a
     * null name into the text "null", which is then searched for. If several rows match, the last
     * one wins.
     */
    public synchronized IUser fetchUserWithName(String userName) {
        Cursor currentCursor =
            db.query("USER", null, "name = ?", new String[] {String.valueOf(userName)}, null, null,
                    null);
        IUser u = null;
        if (currentCursor.moveToFirst()) {
            do {
                u = populateUser(currentCursor);
            } while (currentCursor.moveToNext());
        }
        if (currentCursor != null && !currentCursor.isClosed())
            currentCursor.close();
        return u;
    }

    /**
     * The map finds a year's wrapper while the list keeps the order in which years first appear,
     * which the sort makes newest year first. Example: rows (2020,5), (2020,3), (2019,12) give two
     * wrappers, 2020 holding months 3 and 5 and 2019 holding 12. A month seen twice is stored once
     * by the wrapper.
     */
    public synchronized ArrayList<YearMonthsWrapper> fetchYearMonthsWrappers(String userId) {
        Map<Integer, YearMonthsWrapper> yearWrapper = new HashMap<Integer, YearMonthsWrapper>();
        ArrayList<YearMonthsWrapper> yearWrappersList = new ArrayList<YearMonthsWrapper>();
        Cursor currentCursor =
            db.query("RESULT", new String[] {"measure_year", "measure_month"
            }, "user_id = " + userId, null, null, null, "measure_year DESC, measure_month DESC");

        if (currentCursor.moveToFirst()) {
            do {
                int year = currentCursor.getInt(0);
                YearMonthsWrapper yearMonthsWrapper = yearWrapper.get(year);
                if (yearMonthsWrapper == null) {
                    yearMonthsWrapper = new YearMonthsWrapper(year);
                    yearWrapper.put(year, yearMonthsWrapper);
                    yearWrappersList.add(yearMonthsWrapper);
                }
                yearMonthsWrapper.addMonth(currentCursor.getInt(1));
            } while (currentCursor.moveToNext());
        }

        if (currentCursor != null && !currentCursor.isClosed())
            currentCursor.close();

        // return only what you need, clear memory.
        yearWrapper.clear();
        yearWrappersList.trimToSize();
        return yearWrappersList;
    }

    public synchronized List<Result> fetchMonthResultForUser(String userId, int year, int month) {
        List<Result> resultList = null;
        Cursor currentCursor =
            db.query("RESULT", null, "user_id = " + userId + " AND measure_year=" + year
                + " AND measure_month=" + month,
                    null, null, null, "id ASC");

        // Sized to the row count, so the list does not need to grow while it is filled in id
        // order.
        resultList = new ArrayList<Result>(currentCursor.getCount());

        if (currentCursor.moveToFirst()) {
            do {
                resultList.add(populateResult(currentCursor));
            } while (currentCursor.moveToNext());
        }

        if (currentCursor != null && !currentCursor.isClosed())
            currentCursor.close();
        return resultList;
    }

    public synchronized long countAllUsers() {
        long result = 0;
        try {
            // The compiled statement is reused, so no new SQL is compiled on each call.
            result = allUsersCountStatment.simpleQueryForLong();
        } catch (SQLiteDoneException sqlitedex) {
            // No row returned: the count stays 0.
        }
        return result;
    }

    public synchronized long countAllResults() {
        long result = 0;
        try {
            result = allResultsCountStatment.simpleQueryForLong();
        } catch (SQLiteDoneException sqlitedex) {
            // No row returned: the count stays 0.
        }
        return result;
    }

    public synchronized long countResultsForUser(IUser user) {
        long result = 0;
        try {
            // The id is bound as text on the shared statement; each call replaces the earlier
            // binding, and the synchronized method keeps the bind and the query together.
            resultsCountForUserStatment.bindString(1, user.getId());
            result = resultsCountForUserStatment.simpleQueryForLong();
        } catch (SQLiteDoneException sqlitedex) {
            // No row returned: the count stays 0.
        }
        return result;
    }

    /**
     * Returns the store's cached list of users, loaded on first use. NOTE: the
     * list returned should never be sorted, or changed.
     */
    public synchronized List<IUser> getActiveListOfUsers() {
        if (allUsersList == null)
            allUsersList = fetchAllUsers();
        return allUsersList;
    }

    /**
     * Returns the a clone of the Users List.
     */
    public synchronized List<IUser> getCloneActiveListOfUsers() {
        // A shallow copy: adding or removing items leaves the cache as it was, but the user
        // objects inside are the same ones.
        List<IUser> list = new ArrayList<IUser>(getActiveListOfUsers().size());
        for (IUser u : getActiveListOfUsers())
            list.add(u);
        return list;
    }

    public boolean addUserChangedListener(IUserChangedEventListener u) {
        // Returns false if the listener was already registered.
        return userChangedListeners.add(u);
    }

    public boolean removeUserChangedListener(IUserChangedEventListener u) {
        return userChangedListeners.remove(u);
    }
}
