package com.brabevex.goodworldgen.utils;

/**
 * The project's seeded noise: smooth simplex gradient noise (OpenSimplex2) or one value per Voronoi
 * cell (Cellular), in 2D or 3D, optionally summed as FBm octaves. Results lie in -1..1; the same
 * seed and point always give the same value. Only the settings the generators use exist.
 */
public class FastNoiseLite {

    public enum NoiseType { OpenSimplex2, Cellular }

    public enum FractalType { None, FBm }

    public enum CellularDistanceFunction { EuclideanSq }

    public enum CellularReturnType { CellValue }

    // Gradients point at the midpoints of a cube's 12 edges; 2D noise uses their x and y.
    private static final int[][] GRADIENTS = {
        {1, 1, 0}, {-1, 1, 0}, {1, -1, 0}, {-1, -1, 0}, {1, 0, 1}, {-1, 0, 1},
        {1, 0, -1}, {-1, 0, -1}, {0, 1, 1}, {0, -1, 1}, {0, 1, -1}, {0, -1, -1}};
    private static final float SKEW_2D = 0.36602540378f; // (sqrt(3) - 1) / 2
    private static final float UNSKEW_2D = 0.21132486540f; // (3 - sqrt(3)) / 6
    private static final float UNSKEW_3D = 1f / 6f;

    private final int seed;
    private NoiseType noiseType = NoiseType.OpenSimplex2;
    private FractalType fractalType = FractalType.None;
    private float frequency = 0.01f;
    private int octaves = 3;

    public FastNoiseLite(int seed) { this.seed = seed; }

    public void SetNoiseType(NoiseType noiseType) { this.noiseType = noiseType; }

    public void SetFrequency(float frequency) { this.frequency = frequency; }

    public void SetFractalType(FractalType fractalType) { this.fractalType = fractalType; }

    public void SetFractalOctaves(int octaves) { this.octaves = octaves; }

    // Squared Euclidean distance and the cell's own value are the only cellular modes there are.
    public void SetCellularDistanceFunction(CellularDistanceFunction function) {}

    public void SetCellularReturnType(CellularReturnType returnType) {}

    /**
     * 2D noise runs with z = 0, so the z scaling in fractal has no effect.
     */
    public float GetNoise(float x, float y) { return fractal(x, y, 0, false); }

    public float GetNoise(float x, float y, float z) { return fractal(x, y, z, true); }

    /**
     * FBm adds octaves at doubling frequency and halving amplitude, each with the next seed, and
     * divides by the summed amplitudes so the result stays in -1..1.
     */
    private float fractal(float x, float y, float z, boolean is3d) {
        x *= frequency;
        y *= frequency;
        z *= frequency;
        // Without FBm exactly one octave runs, and the octave count is ignored.
        int octaveCount = fractalType == FractalType.FBm ? octaves : 1;
        float sum = 0, amplitude = 1, total = 0;
        for (int octave = 0; octave < octaveCount; octave++) {
            // Each octave gets the next seed, so finer octaves are not scaled copies of the first.
            int octaveSeed = seed + octave;
            float value = noiseType == NoiseType.Cellular ? cellular(octaveSeed, x, y, z, is3d)
                    : is3d ? simplex3(octaveSeed, x, y, z) : simplex2(octaveSeed, x, y);
            sum += value * amplitude;
            total += amplitude;
            amplitude *= 0.5f;
            x *= 2;
            y *= 2;
            z *= 2;
        }
        // With 3 octaves the weights are 1 + 0.5 + 0.25 = 1.75, so sum / 1.75 is an average. The
        // clamp holds -1..1 even when a scaled corner sum overshoots.
        return Math.max(-1f, Math.min(1f, sum / total));
    }

    private static float simplex2(int seed, float x, float y) {
        // Skewing turns the triangle grid into squares; the point's triangle is the lower or upper
        // half of its square.
        float skew = (x + y) * SKEW_2D;
        int i = floor(x + skew), j = floor(y + skew);
        float unskew = (i + j) * UNSKEW_2D;
        float x0 = x - i + unskew, y0 = y - j + unskew;
        int i1 = x0 > y0 ? 1 : 0, j1 = 1 - i1;
        float sum = corner(seed, i, j, 0, x0, y0, 0, 0.5f)
                + corner(seed, i + i1, j + j1, 0, x0 - i1 + UNSKEW_2D, y0 - j1 + UNSKEW_2D, 0, 0.5f)
                + corner(seed, i + 1, j + 1, 0, x0 - 1 + 2 * UNSKEW_2D, y0 - 1 + 2 * UNSKEW_2D, 0, 0.5f);
        return 70f * sum;
    }

    private static float simplex3(int seed, float x, float y, float z) {
        // In 3D the skew is a third of the coordinate sum and the unskew a sixth of the cell sum.
        float skew = (x + y + z) / 3f;
        int i = floor(x + skew), j = floor(y + skew), k = floor(z + skew);
        float unskew = (i + j + k) * UNSKEW_3D;
        float x0 = x - i + unskew, y0 = y - j + unskew, z0 = z - k + unskew;
        // The second corner steps along the axis with the largest offset, the third along all but
        // the smallest.
        int i1 = x0 >= y0 && x0 >= z0 ? 1 : 0;
        int j1 = i1 == 0 && y0 >= z0 ? 1 : 0;
        int k1 = 1 - i1 - j1;
        boolean xSmallest = x0 < y0 && x0 < z0, ySmallest = !xSmallest && y0 < z0;
        int i2 = xSmallest ? 0 : 1, j2 = ySmallest ? 0 : 1, k2 = xSmallest || ySmallest ? 1 : 0;
        float sum = corner(seed, i, j, k, x0, y0, z0, 0.6f)
                + corner(seed, i + i1, j + j1, k + k1, x0 - i1 + UNSKEW_3D, y0 - j1 + UNSKEW_3D, z0 - k1 + UNSKEW_3D, 0.6f)
                + corner(seed, i + i2, j + j2, k + k2, x0 - i2 + 2 * UNSKEW_3D, y0 - j2 + 2 * UNSKEW_3D, z0 - k2 + 2 * UNSKEW_3D, 0.6f)
                + corner(seed, i + 1, j + 1, k + 1, x0 - 1 + 3 * UNSKEW_3D, y0 - 1 + 3 * UNSKEW_3D, z0 - 1 + 3 * UNSKEW_3D, 0.6f);
        return 32f * sum;
    }

    /** One corner's share: its hashed gradient dotted with the offset, faded out at the given radius. */
    private static float corner(int seed, int i, int j, int k, float x, float y, float z, float radius) {
        float t = radius - x * x - y * y - z * z;
        if (t <= 0) return 0;
        // The unsigned shift makes the hash non-negative before the modulo, so the index is always
        // 0..11.
        int[] gradient = GRADIENTS[(hash(seed, i, j, k) >>> 1) % GRADIENTS.length];
        // Squaring twice gives t to the fourth power, which falls smoothly to 0 at the radius.
        t *= t;
        return t * t * (gradient[0] * x + gradient[1] * y + gradient[2] * z);
    }

    private static float cellular(int seed, float x, float y, float z, boolean is3d) {
        // zRange 0 limits 2D to the 3x3 cells around the point. 3D searches 3x3x3 = 27 cells.
        int cellX = floor(x), cellY = floor(y), cellZ = floor(z), zRange = is3d ? 1 : 0;
        float nearest = Float.MAX_VALUE;
        int nearestHash = 0;
        for (int i = cellX - 1; i <= cellX + 1; i++) {
            for (int j = cellY - 1; j <= cellY + 1; j++) {
                for (int k = cellZ - zRange; k <= cellZ + zRange; k++) {
                    // Each cell's feature point sits at a hashed spot inside it.
                    int h = hash(seed, i, j, k);
                    // Each offset is 0..255 / 256, so the feature point stays in [i, i + 1) on
                    // each axis.
                    float dx = i + (h & 255) / 256f - x, dy = j + (h >>> 8 & 255) / 256f - y;
                    float dz = is3d ? k + (h >>> 16 & 255) / 256f - z : 0;
                    float distance = dx * dx + dy * dy + dz * dz;
                    if (distance < nearest) {
                        nearest = distance;
                        nearestHash = h;
                    }
                }
            }
        }
        // The value comes from the nearest point's hash, not its distance, so it is constant over
        // the whole cell.
        return hash(seed, nearestHash, 0, 0) / 2147483648f;
    }

    private static int hash(int seed, int x, int y, int z) {
        // The int products overflow and wrap, and that wrapping is part of the mixing.
        int h = seed ^ x * 0x27D4EB2D ^ y * 0x165667B1 ^ z * 0x1B873593;
        h = (h ^ h >>> 15) * 0x5BD1E995;
        return h ^ h >>> 13;
    }

    private static int floor(float value) {
        int truncated = (int) value;
        // The cast truncates toward zero, so negative fractions need one less. -1.5 casts to -1
        // and becomes -2, while -2.0 stays -2.
        return value < truncated ? truncated - 1 : truncated;
    }
}
