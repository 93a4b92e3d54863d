/*
 * Immutable value pairing a network type with a mobile subtype, both nullable, as a concrete zzt.
 * Equality, hashing and toString all use just these two fields. Instances are built through the
 * nested zza builder, whose setters store each value and whose zza() copies both into a new zzn.
 */
package com.google.android.datatransport.cct.a;

import androidx.annotation.Nullable;

final class zzn extends zzt {
  private final zzt.zzc zza;
  private final zzt.zzb zzb;

  private zzn(zzt.zzc networkType, zzt.zzb mobileSubtype) {
    this.zza = networkType;
    this.zzb = mobileSubtype;
  }

  @Override
  @Nullable
  public zzt.zzb zzb() {
    return zzb;
  }

  @Override
  @Nullable
  public zzt.zzc zzc() {
    return zza;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any zzt through its accessors, not only zzn, and treats two nulls as equal.
    if (o instanceof zzt) {
      zzt that = (zzt) o;
      return (this.zza == null
              ? that.zzc() == null
              : this.zza.equals(that.zzc()))
          && (this.zzb == null
              ? that.zzb() == null
              : this.zzb.equals(that.zzb()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Example: with both fields null, h is 1 times 1000003, XOR 0, then times 1000003 again. This
    // overflows int and wraps to -721379959.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (zza == null) ? 0 : zza.hashCode();
    h$ *= 1000003;
    h$ ^= (zzb == null) ? 0 : zzb.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "NetworkConnectionInfo{"
        + "networkType=" + zza + ", "
        + "mobileSubtype=" + zzb
        + "}";
  }

  public static final class zza extends zzt.zza {
    private zzt.zzc zza;
    private zzt.zzb zzb;

    @Override
    public zzt.zza zza(@Nullable zzt.zzb mobileSubtype) {
      this.zzb = mobileSubtype;
      return this;
    }

    @Override
    public zzt.zza zza(@Nullable zzt.zzc networkType) {
      this.zza = networkType;
      return this;
    }

    @Override
    public zzt zza() {
      // Fields that were never set are passed as null, which the accessors allow.
      return new zzn(
          this.zza,
          this.zzb);
    }
  }

}
