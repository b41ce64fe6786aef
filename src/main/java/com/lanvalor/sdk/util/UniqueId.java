/*
 * Gives objects a small int identity that compares by value and can cross a Parcel. create() draws
 * the next id from one static counter shared by the whole process, while the int constructor and
 * the Parcel path rebuild an id from an existing value.
 */
package com.lanvalor.sdk.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicInteger;

// Parcelable integer id; new ids are taken from a shared counter
public class UniqueId implements Parcelable
{
    /**
     * Starts at 0, so ids run 0, 1, 2 and so on; after 2147483647, getAndIncrement wraps to
     * -2147483648.
     */
    private static AtomicInteger counter = new AtomicInteger();
    private int value;

    public UniqueId(int id)
    {
        value = id;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        UniqueId uniqueId = (UniqueId)o;
        return value == uniqueId.value;
    }

    @Override
    public int hashCode()
    {
        return Integer.valueOf(value).hashCode();
    }

    protected UniqueId(Parcel in)
    {
        // Reads the single int that writeToParcel writes, so the two must stay in step.
        value = in.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(value);
    }

    public static final Parcelable.Creator<UniqueId> CREATOR = new Parcelable.Creator<UniqueId>()
    {
        public UniqueId createFromParcel(Parcel in)
        {
            return new UniqueId(in);
        }

        public UniqueId[] newArray(int size)
        {
            return new UniqueId[size];
        }
    };

    public static UniqueId create()
    {
        return new UniqueId(counter.getAndIncrement());
    }
}
