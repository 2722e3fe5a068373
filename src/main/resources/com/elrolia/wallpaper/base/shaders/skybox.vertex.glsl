attribute vec3 a_position;
// Camera projection and view rotation times the sky's rotation
uniform mat4 u_proj;
uniform mat4 u_viewRotation;
uniform float u_scale;
varying vec3 v_dir;

void main() {
	v_dir = a_position;
	vec4 p = u_viewRotation * vec4(a_position, 0.0);
	// Nearer along the view axis, so the sky shows larger by u_scale
	p.z /= u_scale;
	p.w = 1.0;
	gl_Position = (u_proj * p).xyww;
}
