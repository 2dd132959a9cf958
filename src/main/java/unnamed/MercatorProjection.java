package unnamed;

import com.nokia.maps.common.GeoCoordinate;

import java.util.Vector;

/**
 * Spherical Mercator projection and great-circle helpers.
 * Distances are computed on a sphere with radius 6371007.2 meters.
 */
public abstract class MercatorProjection {

	/**
	 * Computes the natural logarithm of the given value.
	 *
	 * @param x the value to compute the natural log for.
	 * @return the natural log of <code>x</code>.
	 */
	private static double ln(double x)
	{
		// Zero and negative input give NaN, not negative infinity.
		if (x <= 0)
			return Double.NaN;
		// The biased 11-bit exponent minus 1023 gives the power of two. Forcing the exponent bits
		// to 0x3ff leaves the mantissa m in [1, 2). Example: 12 = 1.5 * 2^3 gives exp = 3, m =
		// 1.5.
		long bits = Double.doubleToLongBits(x);
		// Reduce x into the range [1.0 2.0).
		int exp = (int)((bits >> 52) & 0x7ffL) - 1023;
		x = Double.longBitsToDouble((bits & 0xfffffffffffffL) | 0x3ff0000000000000L);

		while (x < 0.5) {
			x *= 2;
			exp--;
		}

		// 0.7071067811865476 = 1/sqrt(2)
		if (x < 0.7071067811865476) {
			x *= 2;
			exp--;
		}

		// Rational approximation of ln(m) in terms of s = (m - 1) / (m + 1).
		x = (x - 1) / (x + 1);
		double xsq = x * x;
		double y = (((xsq * 0.42108737121797973
				+ -9.637690933686866    ) * xsq
				+ 30.95729282153765     ) * xsq
				+ -24.013917955921052	)
				/
				(((xsq
				+ -8.911109027983123   ) * xsq
				+ 19.48096607008897       ) * xsq
				+ -12.006958977960526);
		// Scale and return the result. 0.69314718... = ln(2).
		return y * x + exp * 0.6931471805599453;
	}

	/**
	 * Computes the base-e exponential of the given value.
	 *
	 * @param x the value to compute the exponential for.
	 * @return the exponential of <code>x</code>.
	 */
	public static double exp(double x)
	{
		// Handle special cases like the real math library:
		if (x == 0)
			return 1;
		if (x < -10000)
			return 0;
		if (x > 10000)
			return Double.POSITIVE_INFINITY;

		// Split x / ln(2) into an integer part k and a fraction in [-0.5, 0.5).
		double y = x * 1.4426950408889634;
		// k is floor(x * log2(e)). Subtracting another 0.5 centres the fraction in [-0.5, 0.5),
		// and the sqrt(2) factor below restores the half. Example: x = 1 gives y = 1.4427, k = 1,
		// fraction -0.0573.
		long k = (long) Math.floor(y);
		y = y - k - 0.5;

		// Rational approximation of 2^y.
		double z = y * y;
		double p = ((z * 60.61485330061081
				+ 30286.971697440364) * z
				+ 2.080384346694663E06  ) * y;
		double q = ((z
				+ 1749.2876890930763) * z
				+ 327725.15180829144 ) * z
				+ 6.002720360238832E06  ;

		// 1.4142135623730951 = sqrt(2) = 2^0.5
		z = 1.4142135623730951 * (q + p) / (q - p);

		// Replace the exponent of z by k:
		long zzl = Double.doubleToLongBits(z);
		// z equals 2^(fraction) in [1, 2), whose exponent field is zero. Writing k into that field
		// multiplies by 2^k. Example: z of about 1.359 with k = 1 gives 2.718.
		return Double.longBitsToDouble((zzl & 0xfffffffffffffL) | ((k + 1023L) << 52));
	}

	/**
	 * Computes the arctangent of the argument.
	 *
	 * @param  x   the argument
	 * @return the arctangent of(x)
	 */
	public static double atan(double x)
	{
		// atan is an odd function, so compute only for positive x and modify
		// the sign if x<0.
		if (x > 0)
			return atanReduced(x);
		else
			return -atanReduced(-x);
	}


	/**
	 * Computes the angle theta from the transformation of cartesian
	 * coordinates (x,y) to polar coordinates (r, theta).
	 *
	 * @param y the ordinate coordinate
	 * @param x the abscissa coordinate
	 * @return <i>theta</i> component of the point <i>(r, theta)</i>  in polar
	 * coordinates that corresponds to the point <i>(x, y)</i> in Cartesian
	 *           coordinates.
	 */
	private static double atan2(double y, double x) {
		// Input (0, 0) also takes this branch and yields PI/2.
		if (y + x == y) { // x is negligible compared to y
			if (y >= 0)
				return Math.PI/2;
			else
				return -Math.PI/2;
		}

		if (x < 0) {
			if (y >= 0)
				// 2nd quadrant
				return Math.PI - atanReduced(-y / x);
			else
				// 3rd quadrant
				return -Math.PI + atanReduced(y / x);
		} else {
			if (y > 0)
				return atanReduced(y / x);
			else
				return -atanReduced(-y / x);
		}
	}

	/**
	 * Calculates the arctangent for non-negative arguments by reducing
	 * the argument into the range of {@link #atanSeries(double)}.
	 *
	 * @param x the argument to calculate the arcustangent for
	 * @return the arctangent of the argument
	 */
	private static double atanReduced(double x) {
		// Below tan(PI/8), the series is used directly. Above tan(3*PI/8), PI/2 - atan(1/x) is
		// used. Between them, atan(x) = PI/4 + atan((x-1)/(x+1)), so the series always sees |x| <=
		// sqrt(2)-1. Example: x = 1 gives PI/4 exactly.
		if (x < 0.41421356237309503)  // sqrt(2)-1
			return atanSeries(x);
		else if (x > 2.414213562373095)  // sqrt(2)+1
			return Math.PI/2 - atanSeries(1/x);
		else
			return Math.PI/4 + atanSeries((x-1)/(x+1));
	}

	/**
	 * Calculates the arctangent for small arguments with a rational
	 * approximation.
	 *
	 * @param  x - the argument to compute for
	 * @return The arctangent of the argument.
	 */
	private static double atanSeries(double x) {
		// Odd in x through the trailing factor x, so negative arguments in that range work too.
		double xx = x*x;
		return ((((xx * 16.15364129822302
				+ 268.42548195503974  ) * xx
				+ 1153.029351540485   ) * xx
				+ 1780.406316433197   ) * xx
				+ 896.7859740366387   	 )
				/
				(((((xx+ 58.95697050844462) * xx
				+ 536.2653740312153  ) * xx
				+ 1666.7838148816338  ) * xx
				+ 2079.33497444541  ) * xx
				+ 896.7859740366387) * x;
	}

	/**
	 * Returns the y component of the mercator projection for the given
	 * latitude.
	 *
	 * @param latitude the latitude in the WGS84 coordinate system
	 * @return the y component of the mercator projected position for <code>latitude</code>
	 */
	public static double mercatorY(double latitude) {
		// Make sure that the latitude is in the valid range.
		latitude = Math.min(85.05113, Math.max(-85.05113,
				latitude));
		// 0.00872... is PI/360, so the argument is PI/4 + latitude/2 in radians. At the 85.05113
		// clamp the log reaches about PI, so the result stays in [-1, 1]. Latitude 0 gives 0.
		return ln(Math.tan((90.0 + latitude) * 0.008726646259971648)) / Math.PI;
	}

	/**
	 * Gets the great-circle distance between two points on the surface of
	 * a spherical earth model.
	 * <p>
	 * This method is the inverse of the {@link #destination(GeoCoordinate, double, double) destination()} method, that is,
	 * <code>distance(c0, destination(c0, range, bearing)) = range </code> for any sensible
	 * GeoCoordinate.
	 *
	 * @param p1 the origin.
	 * @param p2 the destination.
	 * @return the distance in meters between the points <code>p1</code> and <code>p2</code>.
	 */
	public static double distance (GeoCoordinate p1, GeoCoordinate p2) {
		// Haversine on a 6371007.2 m sphere. Example: points one degree of latitude apart give
		// about 111195 m.
		double dlt = Math.toRadians(p1.getLatitude() - p2.getLatitude());
		double dln = Math.toRadians(p1.getLongitude() - p2.getLongitude());
		// Haversine formula
		double dltSin = Math.sin(dlt / 2);
		double dlnSin = Math.sin(dln / 2);
		double a = dltSin * dltSin +
				Math.cos(Math.toRadians(p1.getLatitude())) *
				Math.cos(Math.toRadians(p2.getLatitude())) *
				dlnSin * dlnSin;
		double c = 2 * atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return 6.3710072E06 * c;
	}

	/**
	 * Gets the coordinates of the location with the given range and bearing
	 * from a starting point. This runs between two points on a sphere, and
	 * is the inverse of {@link #distance(GeoCoordinate, GeoCoordinate) distance}
	 * method.<br>
	 *
	 * Bearing is measured in degrees clockwise from north.
	 *
	 * @param start the origin.
	 * @param range  the distance in meters.
	 * @param bearing the angle in degrees from the north heading at the starting
	 * point.
	 * @return the destination as a latitude/longitude pair.
	 * @see #distance(GeoCoordinate, GeoCoordinate) distance(GeoCoordinate, GeoCoordinate)
	 */
	public static GeoCoordinate destination (GeoCoordinate start,
			double range, double bearing) {
		double dOverR = range / 6.3710072E06;
		double b = Math.toRadians(bearing);
		double lat = Math.toRadians(start.getLatitude());
		double lng = Math.toRadians(start.getLongitude());
		double dstLat = Math.sin(lat) * Math.cos(dOverR) +
				Math.cos(lat) * Math.sin(dOverR) * Math.cos(b);
		// The sign is stripped so that both atan forms below work on a non-negative sine, and it
		// is restored afterwards.
		double sgn = 1.0;
		if (dstLat < 0){
			dstLat = -dstLat;
			sgn = -1.0;
		}
		double dstLatC = Math.sqrt(1 - dstLat * dstLat);

		// If dstLat > 1, there is no solution.
		if (dstLat > 1) {
			dstLat = Double.NaN;
		}
		else {
			// For greatest precision we use atan(sin/cos) formula, but for
			// small angles we use atan(cos/sin)
			if (dstLat > 0.7) {
				dstLat = Math.PI / 2 - atan(dstLatC / dstLat);
			}
			else {
				dstLat = atan(dstLat / dstLatC);
			}
			dstLat *= sgn;
		}

		// lon = atan2(sin(bearing) * sin(dOverR) * cos(lat),
		//             cos(dOverR) - sin(lat) * sin(dstLat)) +
		//       lon
		double y = Math.sin(b) * Math.sin(dOverR) * Math.cos(lat);
		// By this point dstLat holds the destination latitude in radians, not its sine. If the
		// latitude became NaN, the longitude is NaN too.
		double x = Math.cos(dOverR) - Math.sin(lat) * Math.sin(dstLat);
		double dstLon = lng + atan2(y, x);

		// Normalize the longitude into [-PI, PI)
		dstLon = (dstLon + 9.42477796076938) % 6.283185307179586 - Math.PI;
		return new GeoCoordinate(Math.toDegrees(dstLat),
				Math.toDegrees(dstLon)
				,0);
	}


	/**
	 * Gets the coordinates of the points on a geodesic path around the
	 * given circle. The circle is always divided into 20 segments.
	 * @param center the circle center.
	 * @param radius the circle radius in meters.
	 * @param segments not used
	 * @return the polyline coordinates representing the circle
	 */
	public static GeoCoordinate[] circleCoordinates(GeoCoordinate center,
			double radius, int segments) {

		// The segments argument is ignored; the ring always has 20 points, 18 degrees apart.
		Vector v = new Vector();
		// Traverse around the circle in 20 steps.

		// Calculate the sine and cosine terms only once.
		double a = radius  /  6.3710072E06;
		double alat = Math.toRadians(center.getLatitude());
		double alon = Math.toRadians(center.getLongitude());
		double sina = Math.sin(a);  double cosa = Math.cos(a);
		double sinalat = Math.sin(alat);  double cosalat = Math.cos(alat);
		double alatCosa = sinalat*cosa;
		double alatCosb = cosalat*sina;  double slatSina = sinalat*sina;
		double slatCosa = cosalat*cosa;
		for (int i=0; i<20; ++i) {
			double th = 2.0 * Math.PI * i / 20.0;
			double costh = Math.cos(th);  double sinth = Math.sin(th);
			double bat = alatCosa - alatCosb * costh;
			double b = -sinth * sina;
			double c = slatCosa + slatSina * costh;
			double da = alon - atan2(b, c);
			bat = atan2(bat, Math.sqrt(b*b + c*c));

			double lat = Math.toDegrees(bat);
			double lon = Math.toDegrees(da);

			// alon and the atan2 term each lie within [-PI, PI], so lon lies in [-360, 360] and a
			// single shift of 360 brings it into range.
			if (lon < -180) {
				lon += 360;
			} else if (lon > 180) {
				lon -= 360;
			}
			
			v.addElement(new GeoCoordinate(lat, lon,0));
		}
		// Close the loop
		v.addElement(v.firstElement());

		// The result holds 21 entries. The first and last slots are the same GeoCoordinate object,
		// which closes the ring.
		GeoCoordinate[] res = new GeoCoordinate[v.size()];
		v.copyInto(res);
		return res;
	}

	/**
	 * Returns the mercator projection point for the coordinate as a
	 * fraction of the whole map. The y component is clamped into the
	 * range [0, 1].
	 *
	 * @param coord the geo coordinates to convert
	 * @return point expressed as fraction of the whole area.
	 */
	public static DoublePoint toMercatorPoint(GeoCoordinate coord)
	{
		// y grows southward and is clamped to [0, 1]. x is not wrapped, so longitudes beyond +-180
		// fall outside [0, 1]. Example: latitude 0, longitude 90 gives (0.75, 0.5).
		double y = Math.min(1.0, Math.max(0.0, 0.5 -
				ln(Math.tan(Math.PI / 4 + coord.getLatitude() * (Math.PI / 2) / 180.0))
				/ Math.PI / 2.0));
		double x = 0.5 + coord.getLongitude()/360.0;
		return new DoublePoint(x, y);
	}

}
