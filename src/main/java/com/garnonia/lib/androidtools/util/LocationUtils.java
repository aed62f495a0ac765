/*
 * Converts latitude/longitude pairs between two offset coordinate systems using a small polar
 * correction. encrypt removes fixed offsets first and then perturbs radius and angle; decrypt
 * perturbs in the opposite sense and adds the offsets back. Both take latitude first and return a
 * new array ordered latitude, longitude.
 */
package com.garnonia.lib.androidtools.util;

public class LocationUtils {

	/**
	 * π·3000/180, the scale applied to coordinates inside the sin and cos corrections.
	 */
	private static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;

	/**
	 * 加密为国测.
	 * @param lat 纬度.
	 * @param lon 经度.
	 * @return 国测经纬度.
	 */
	public static double[] encrypt(final double lat, final double lon){
		final double chinaLat = lat - 0.006;
		final double chinaLon = lon - 0.0065;
		// The shifted point is treated as polar radius z and angle theta; z shrinks by up to
		// 0.00002 and theta turns by up to 0.000003 radians.
		double z = Math.sqrt(chinaLon * chinaLon + chinaLat * chinaLat) - 0.00002 * Math.sin(chinaLat * x_pi);
		double theta = Math.atan2(chinaLat, chinaLon) - 0.000003 * Math.cos(chinaLon * x_pi);

		double chineseLon;
		double chineseLat;
		try {
			chineseLon = z * Math.cos(theta);
			chineseLat = z * Math.sin(theta);
		}catch (Exception e){
			return new double[]{lat, lon};
		}
		return new double[]{chineseLat, chineseLon};
	}

	/**
	 * 将国测经纬度解密为普通经纬度.
	 * @param lat 国测纬度.
	 * @param lon 国测经度.
	 * @return 普通经纬度.
	 */
	public static double[] decrypt(final double lat, final double lon){
		double x;
		double y;
		try{
			double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * x_pi);
			double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * x_pi);
			x = z * Math.cos(theta) + 0.0065; // 普通的x
			y = z * Math.sin(theta) + 0.006;// 普通的y
		}catch (Exception e){
			return new double[]{lat, lon};
		}
		return new double[] { y , x };//1:纬度,2经度
	}
}
