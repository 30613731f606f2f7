/*
 * Parcelable value holding a version, two strings, an int and a list; the list is copied in at
 * construction and copied out by d(), and parcel writing is handed to z.a.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.ArrayList;
import java.util.List;

public final class dh$a implements SafeParcelable {
   public static final z a = new z();
   private final List d = new ArrayList();
   private final int b;
   private final String c;
   private final int e;
   private final String f;

   dh$a(int version, String name, List items, int id, String label) {
      this.b = version;
      this.c = name;
      // Copying means later changes to the caller's list are not seen here; a null list throws
      // NullPointerException.
      this.d.addAll(items);
      this.e = id;
      this.f = label;
   }

   public String a() {
      return this.c;
   }

   public int b() {
      return this.e;
   }

   public String c() {
      return this.f;
   }

   // Returns a copy so callers cannot modify the internal list.
   public List d() {
      return new ArrayList(this.d);
   }

   @Override
   public int describeContents() {
      // Zero means the contents include no special objects such as file descriptors.
      return 0;
   }

   public int e() {
      return this.b;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      z.a(this, parcel, flags);
   }
}
