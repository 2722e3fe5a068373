#if defined(normalTextureFlag) && (defined(perPixelLightingFlag) || defined(waterFlag))
#define tangentFrameFlag
#endif

attribute vec3 a_position;
attribute vec3 a_normal;
attribute vec2 a_texCoord0;
uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;
uniform mat3 u_normalMatrix;
varying vec3 v_pos;
varying vec3 v_normal;
varying vec2 v_uv;

#ifdef tangentFrameFlag
varying vec3 v_tangent;
#endif

#ifdef atmosphereFlag
// xyz: centre of the shell, w: its scale
varying vec4 v_center;
#endif

#ifdef lightingFlag
uniform vec3 u_ambientCubemap[6];
varying vec3 v_ambient;
#endif

void main() {
	vec4 pos = u_worldTrans * vec4(a_position, 1.0);
	v_pos = pos.xyz;
	v_normal = normalize(u_normalMatrix * a_normal);
	v_uv = a_texCoord0;
	gl_Position = u_projViewTrans * pos;
	#ifdef tangentFrameFlag
		// Along growing u on a sphere from SphereShapeBuilder; the small z keeps it off zero at the poles.
		v_tangent = u_normalMatrix * cross(vec3(0.0, 1.0, 0.01), a_normal);
	#endif
	#ifdef atmosphereFlag
		v_center = vec4((u_worldTrans * vec4(0.0, 0.0, 0.0, 1.0)).xyz, length(u_worldTrans[0].xyz));
	#endif
	#ifdef lightingFlag
		// The ambient cube as DefaultShader reads it
		vec3 n2 = v_normal * v_normal;
		vec3 p = step(0.0, v_normal);
		v_ambient = n2.x * mix(u_ambientCubemap[0], u_ambientCubemap[1], p.x)
			+ n2.y * mix(u_ambientCubemap[2], u_ambientCubemap[3], p.y)
			+ n2.z * mix(u_ambientCubemap[4], u_ambientCubemap[5], p.z);
	#endif
}
