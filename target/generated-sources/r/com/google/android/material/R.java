package com.google.android.material;
public final class R {
  public static final class anim extends uk.co.lantavio.android.snagmasterlite.R.anim {}
  public static final class animator extends uk.co.lantavio.android.snagmasterlite.R.animator {}
  public static final class array extends uk.co.lantavio.android.snagmasterlite.R.array {}
  public static final class attr extends uk.co.lantavio.android.snagmasterlite.R.attr {}
  public static final class bool extends uk.co.lantavio.android.snagmasterlite.R.bool {}
  public static final class color extends uk.co.lantavio.android.snagmasterlite.R.color {}
  public static final class dimen extends uk.co.lantavio.android.snagmasterlite.R.dimen {}
  public static final class drawable extends uk.co.lantavio.android.snagmasterlite.R.drawable {}
  public static final class id extends uk.co.lantavio.android.snagmasterlite.R.id {}
  public static final class integer extends uk.co.lantavio.android.snagmasterlite.R.integer {}
  public static final class interpolator extends uk.co.lantavio.android.snagmasterlite.R.interpolator {}
  public static final class layout extends uk.co.lantavio.android.snagmasterlite.R.layout {}
  public static final class plurals extends uk.co.lantavio.android.snagmasterlite.R.plurals {}
  public static final class string extends uk.co.lantavio.android.snagmasterlite.R.string {}
  public static final class style extends uk.co.lantavio.android.snagmasterlite.R.style {}
  public static final class xml extends uk.co.lantavio.android.snagmasterlite.R.xml {}
  public static final class styleable extends uk.co.lantavio.android.snagmasterlite.R.styleable {}
}
