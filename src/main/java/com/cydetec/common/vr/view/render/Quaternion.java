package com.cydetec.common.vr.view.render;

/**
 * Mutable: multiply and copyFrom overwrite this instance in place.
 */
public final class Quaternion {
    private double x;
    private double y;
    private double z;
    private double w;

    void copyFrom(Quaternion other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
        this.w = other.w;
    }

    /**
     * @param _x Vector part.
     * @param _y Vector part.
     * @param _z Vector part.
     * @param _w Scalar part.
     */
    Quaternion(double _x, double _y, double _z, double _w) {
        x = _x;
        y = _y;
        z = _z;
        w = _w;
    }

    /**
     * Right-hand rule
     * For unit quaternions q1 and q2, it can be used to represent the rotation q1 * q2.
     *
     * @param rhs right-hand operand
     */
    void multiply(Quaternion rhs) {

        // Hamilton product this * rhs. Temporaries are needed because every component reads the
        // old x, y, z and w.
        double tx = (w * rhs.x) + (x * rhs.w) + (y * rhs.z) - (z * rhs.y);

        double ty = (w * rhs.y) - (x * rhs.z) + (y * rhs.w) + (z * rhs.x);

        double tz = (w * rhs.z) + (x * rhs.y) - (y * rhs.x) + (z * rhs.w);

        double tw = (w * rhs.w) - (x * rhs.x) - (y * rhs.y) - (z * rhs.z);

        x = tx;
        y = ty;
        z = tz;
        w = tw;
    }

    /**
     * Convert from Quaternions to Euler Angles
     *
     * @param eulerAngle output array receiving the three angles
     */
    public void toEulerAngles(float[] eulerAngle) {
        // Angles are in radians and assume a unit quaternion. Otherwise the asin argument can
        // leave [-1, 1] and yield NaN. The identity (0,0,0,1) gives 0, 0, 0.
        float pitch = (float) Math.atan2(-(x * z + w * y), 0.5 - y * y - z * z);
        float yaw = (float) Math.asin(-2 * (y * z + w * x));
        float roll = (float) Math.atan2(x * y - w * z, 0.5 - x * x - z * z);
        // The array needs at least 3 entries; the order is pitch, yaw, roll.
        eulerAngle[0] = pitch;
        eulerAngle[1] = yaw;
        eulerAngle[2] = roll;
    }

    /**
     * Returns a matrix that represents this quaternion.
     */
    public float[] toMatrix() {
        float[] result = new float[16];
        fillMatrix(result);
        return result;
    }

    /**
     * Fill an existing array with this quaternion’s matrix representation without allocating anything.
     *
     * @param result Input/output array to hold the result.
     *               Entries beyond the first 16 are unused.
     */
    public void fillMatrix(float[] result) {
        //Set up intermediate values
        float tx = (float) (2 * x);
        float ty = (float) (2 * y);
        float tz = (float) (2 * z);
        float txx = (float) (x * tx);
        float tyy = (float) (y * ty);
        float tzz = (float) (z * tz);
        float txy = (float) (x * ty);
        float txz = (float) (x * tz);
        float tyz = (float) (y * tz);
        float twx = (float) (w * tx);
        float twy = (float) (w * ty);
        float twz = (float) (w * tz);

        // Column-major rotation matrix, the layout used by android.opengl.Matrix, with zero
        // translation. The identity quaternion gives the identity matrix. The array needs at least
        // 16 entries.
        result[0] = 1f - tyy - tzz;
        result[1] = txy + twz;
        result[2] = txz - twy;
        result[3] = 0f;
        result[4] = txy - twz;
        result[5] = 1f - txx - tzz;
        result[6] = tyz + twx;
        result[7] = 0f;
        result[8] = txz + twy;
        result[9] = tyz - twx;
        result[10] = 1f - txx - tyy;
        result[11] = 0f;
        result[12] = 0f;
        result[13] = 0f;
        result[14] = 0f;
        result[15] = 1f;
    }
}
