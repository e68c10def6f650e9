// Draws a textured quad: positions in layer pixels, moved to clip space by uMVMatrix.
varying vec2 vTexCoord;
#ifdef VERTEX
attribute vec2 aPosition;
attribute vec2 aTexCoord;
uniform mat4 uMVMatrix;
void main() {
    vTexCoord = aTexCoord;
    gl_Position = uMVMatrix * vec4(aPosition, 0.0, 1.0);
}
#endif
#ifdef FRAGMENT
uniform sampler2D uTexture;
void main() {
    gl_FragColor = texture2D(uTexture, vTexCoord);
}
#endif
