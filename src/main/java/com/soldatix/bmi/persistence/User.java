/*
 * Holds one user's profile and copies each stored field into a ContentValues as it is set, so
 * Store can insert or update the row from getContentValues without further mapping. The
 * healthy-weight fields live only in memory and are not written. Identity depends on the id
 * string: equals and hashCode use it, and a user without an id counts as the default user.
 */
package com.soldatix.bmi.persistence;

import android.content.ContentValues;
import android.content.Context;

import com.soldatix.bmi.R;
import com.soldatix.bmi.util.Util;

import java.util.Calendar;

public class User extends Persistable implements IUser{

    private int birthDay;
    private int birthMonth;
    private int birthYear;
    private String name;
    private int sex;
    private int maxHealthyWeight;
    private int minHealthyWeigh;
    private float height;
    private int measurementUnit;
    /**
     * Filled only by the setters that call put, namely name, the birth date parts, sex, height and
     * unit.
     */
    private ContentValues contentValues = new ContentValues();
    /**
     * One calendar is shared by every user; getFormattedBirthDate overwrites its date on each call
     * before formatting.
     */
    protected static final Calendar birthDateCalendar = Calendar.getInstance();

    /**
     * Leaves every field at its default until Store.populateUser sets them from a row; the store
     * argument is not kept.
     */
    User(Store store) {
    }

    public User(String name, int day, int month, int year, int sex, float height, int measurementUnit) {
        setName(name);
        setBirthYear(year);
        setBirthMonth(month);
        setBirthDay(day);
        setSex(sex);
        setHeight(height);
        setMeasurementUnit(measurementUnit);
    }

    public IUser setBirthDay(int day) {
        contentValues.put(BIRTH_DAY, day);
        this.birthDay = day;
        return this;
    }

    public IUser setBirthMonth(int month) {
        contentValues.put(BIRTH_MONTH, month);
        this.birthMonth = month;
        return this;
    }

    public IUser setBirthYear(int year) {
        contentValues.put(BIRTH_YEAR, year);
        this.birthYear = year;
        return this;
    }

    public IUser setName(String name) {
        contentValues.put(NAME, name);
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getFormattedBirthDate() {
        // Calendar counts months from 0, so a stored month of 3 is formatted as April.
        birthDateCalendar.set(this.getBirthYear(), this.getBirthMonth(), this.getBirthDay());
        return Util.dateFormatMeduim.format(birthDateCalendar.getTime());
    }

    public int getBirthDay() {
        return birthDay;
    }

    public int getBirthMonth() {
        return birthMonth;
    }

    public int getBirthYear() {
        return birthYear;
    }

    public IUser setSex(int sex) {
        this.sex = sex;
        contentValues.put(SEX, sex);
        return this;
    }

    public int getSex() {
        return sex;
    }

    public IUser setMaxHealthyWeight(int healthyWeigh) {
        this.maxHealthyWeight = healthyWeigh;
        return this;
    }

    public int getMaxHealthyWeight() {
        return maxHealthyWeight;
    }

    public IUser setMinHealthyWeigh(int healthyWeigh) {
        this.minHealthyWeigh = healthyWeigh;
        return this;
    }

    public int getMinHealthyWeigh() {
        return minHealthyWeigh;
    }

    public boolean isMale() {
        return sex == MALE;
    }

    public boolean isFemale() {
        return sex == FEMALE;
    }

    @Override
    public final String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ContentValues getContentValues() {
        return contentValues;
    }

    public String getSexString(Context cxt) {
        return isMale() ? cxt.getString(R.string.user_male) : cxt.getString(R.string.user_female);
    }

    @Override
    public String toString() {
        return this.name;
    }

    public static User DEFAULT_USER(String name) {
        // Has no id, so isDefaultUser stays true until persist gives it one.
        return new User(name, 3, 3, 1987, FEMALE, 155, IResult.UNIT_METRIC);
    }

    @Override
    public IUser setHeight(float height) {
        this.height = height;
        contentValues.put(HEIGHT, height);
        return this;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public IUser setMeasurementUnit(int unit) {
        this.measurementUnit = unit;
        contentValues.put(MEASUREMENT_UNIT, measurementUnit);
        return this;
    }

    @Override
    public int getMeasurementUnit() {
        return measurementUnit;
    }

    @Override
    public String getFormattedHeight() {
        return Util.getInstance().getFormattedHeight(height, measurementUnit);
    }

    @Override
    public String formattedUser(Context cxt) {
        return getFormattedBirthDate() + " - " + getSexString(cxt);
    }

    @Override
    public boolean equals(Object o) {
        // Both ids must be non-null, so a user without an id is not equal to anything, including
        // itself.
        if (this.getId() != null && o != null && o instanceof IUser && ((IUser) o).getId() != null)
            return this.getId().equals(((IUser) o).getId());
        return false;
    }

    @Override
    public int hashCode() {
        // Parses the id as an int, which works for ids taken from row numbers; an unsaved user
        // hashes to -1.
        return this.getId() != null ? Integer.parseInt(this.getId()) : -1;
    }

    @Override
    public boolean isDefaultUser() {
        return this.getId() == null;
    }

}
