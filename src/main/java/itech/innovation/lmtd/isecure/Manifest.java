package itech.innovation.lmtd.isecure;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="itech.innovation.lmtd.isecure.permission.C2D_MESSAGE";
  }
}
