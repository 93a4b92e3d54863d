/*
 * AutoValue-declared value with nullable eventCode, network connection info (zzt), source
 * extension bytes and JSON string, plus several long fields. Both static factories start from the
 * zzi.zza builder, already seeded with either the string or the byte form of the source extension.
 * The builder's setters are told apart by parameter type, and zza() builds the value.
 */
package com.google.android.datatransport.cct.a;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class zzq {
  @NonNull
  public static zza zza(@NonNull String sourceExtensionJsonProto3) {
    return new zzi.zza()
        .zza(sourceExtensionJsonProto3);
  }

  @NonNull
  public static zza zza(@NonNull byte[] sourceExtension) {
    return new zzi.zza()
        .zza(sourceExtension);
  }

  @Nullable
  public abstract Integer zza();

  public abstract long zzb();

  public abstract long zzc();

  @Nullable
  public abstract zzt zzd();

  @Nullable
  public abstract byte[] zze();

  @Nullable
  public abstract String zzf();

  public abstract long zzg();

  @AutoValue.Builder
  public abstract static class zza {
    @NonNull
    public abstract zza zza(long value);

    @NonNull
    public abstract zza zza(@Nullable zzt networkConnectionInfo);

    @NonNull
    public abstract zza zza(@Nullable Integer eventCode);

    public abstract zza zza(String sourceExtensionJsonProto3);

    public abstract zza zza(byte[] sourceExtension);

    @NonNull
    public abstract zzq zza();

    @NonNull
    public abstract zza zzb(long value);

    @NonNull
    public abstract zza zzc(long value);
  }
}
