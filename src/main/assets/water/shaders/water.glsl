// Water: its colour mixed with the land picture mirrored about the horizon, rippled along the
// wind offset, with the shiner's glare and the fog. WaterLayer hands the quad in clip space and its
// texture coordinates as shares of the window, so frag below is in window pixels (y up).
varying vec2 vTexCoord;
#ifdef VERTEX
attribute vec2 aPosition;
attribute vec2 aTexCoord;
void main() {
    vTexCoord = aTexCoord;
    gl_Position = vec4(aPosition, 0.0, 1.0);
}
#endif
#ifdef FRAGMENT
uniform sampler2D uLandscape; // unit 0: the land picture
uniform mat4 uMVMatrix;       // layer (land-picture) units to clip space
uniform vec2 resolution;
uniform vec3 touch;
uniform vec2 uv_ratio;        // layer width / window width, layer height / width * window aspect
uniform vec4 params;          // camY, angleX, angleZ, biasY
uniform vec4 params2;         // dirZ, fresnel F0, wave height, opacity
uniform vec4 params3;         // lengthy reflections, smooth reflections, low wave height, low wave frequency
uniform vec4 params4;         // low wave choppiness, reflection share, wave frequency x, y
uniform vec4 color;
uniform mat3 rotation;
uniform vec4 offset;          // wind offset of the waves (xy) and the low waves (zw)
uniform vec4 fog_params;      // fog colour, mist per metre
uniform vec4 fog_params2;     // units to metres, glare reach, horizon y, visibility share
uniform vec4 sun_params;      // shiner x, y, radius, clouds factor times covered share
uniform vec4 sun_color;
uniform vec2 time;
uniform float geo_frame_time;
void main() {
    vec2 frag = vTexCoord * resolution;
    vec2 scale = vec2(uMVMatrix[0][0], -uMVMatrix[1][1]) * resolution / 2.0; // pixels per unit
    vec2 land = vec2(uv_ratio.x * resolution.x, uv_ratio.x * uv_ratio.y * resolution.y);
    float below = max(fog_params2.z - frag.y, 0.5);
    vec2 p = vec2(frag.x, below) / scale;
    float ripple = sin(6.2832 * (p.x * params4.z + offset.x)) * sin(6.2832 * (p.y * params4.w + offset.y));
    vec2 mirrored = vec2(frag.x + ripple * params2.z * scale.x, fog_params2.z + below);
    vec2 local = (mirrored / resolution * 2.0 - 1.0 - uMVMatrix[3].xy) / vec2(uMVMatrix[0][0], uMVMatrix[1][1]);
    vec3 c = mix(color.rgb, texture2D(uLandscape, local / land).rgb, params4.y);
    // a row d units under the horizon sees the water camY / (d * dirZ) units away
    float metres = params.x / (p.y * params2.x) * fog_params2.x;
    c = mix(c, fog_params.rgb, 1.0 - exp(-fog_params.w * metres));
    vec2 glare = (frag - vec2(sun_params.x, 2.0 * fog_params2.z - sun_params.y)) / vec2(sun_params.z, sun_params.z + 4.0 * fog_params2.y);
    c += sun_color.rgb * (sun_color.a - sun_params.w) * max(0.0, 1.0 - length(glare));
    gl_FragColor = vec4(c, color.a * params2.w);
}
#endif
