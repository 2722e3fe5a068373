#ifdef GL_ES
precision mediump float;
#endif

#if defined(normalTextureFlag) && (defined(perPixelLightingFlag) || defined(waterFlag))
#define tangentFrameFlag
#endif

varying vec3 v_pos;
varying vec3 v_normal;
varying vec2 v_uv;
uniform vec4 u_cameraPosition;

#ifdef diffuseTextureFlag
uniform sampler2D u_diffuseTexture;
uniform vec4 u_diffuseUVTransform;
#endif
#ifdef diffuseColorFlag
uniform vec4 u_diffuseColor;
#endif
#ifdef normalTextureFlag
uniform sampler2D u_normalTexture;
uniform vec4 u_normalUVTransform;
#endif
#ifdef specularTextureFlag
uniform sampler2D u_specularTexture;
uniform vec4 u_specularUVTransform;
#endif
#ifdef specularColorFlag
uniform vec4 u_specularColor;
#endif
#ifdef shininessFlag
uniform float u_shininess;
#else
const float u_shininess = 20.0;
#endif
#ifdef ambientTextureFlag
uniform sampler2D u_ambientTexture;
uniform vec4 u_ambientUVTransform;
#endif
#ifdef blendedFlag
uniform float u_opacity;
#endif
#ifdef fogFlag
uniform vec4 u_fogColor;
#endif
#ifdef detailTextureFlag
uniform sampler2D u_detailTexture;
uniform vec4 u_detailUVTransform;
#endif
#ifdef flowMapFlag
// x: phase of the flow cycle, y: how far one cycle moves the texture
uniform vec2 u_flow;
#endif
#ifdef waterFlag
// xy: offset of the first wave layer, z: u offset of the second, w: highlight strength
uniform vec4 u_water;
#endif
#ifdef atmosphereFlag
varying vec4 v_center;
// rgb: scattering per colour, a: its strength
uniform vec4 u_kRay;
uniform vec4 u_kMie;
// inner radius, thickness, extinction
uniform vec3 u_shell;
#endif

#ifdef lightingFlag
varying vec3 v_ambient;
#if numDirectionalLights > 0
struct DirectionalLight {
	vec3 color;
	vec3 direction;
};
uniform DirectionalLight u_dirLights[numDirectionalLights];
#endif
#endif

#ifdef tangentFrameFlag
varying vec3 v_tangent;

// Turns a tangent space normal m into a world normal around n.
vec3 perturb(vec3 n, vec3 m) {
	vec3 t = normalize(v_tangent - n * dot(n, v_tangent));
	return normalize(t * m.x + cross(n, t) * m.y + n * m.z);
}
#endif

vec2 uv(vec4 transform) {
	return transform.xy + v_uv * transform.zw;
}

void main() {
	vec3 n = normalize(v_normal);
	vec3 view = normalize(v_pos - u_cameraPosition.xyz);

#ifdef atmosphereFlag
	// Length of the view ray inside the shell: up to the planet where it hits it, else the chord.
	vec3 oc = v_center.xyz - v_pos;
	float tca = dot(oc, view);
	float d2 = dot(oc, oc) - tca * tca;
	float ri = u_shell.x * v_center.w;
	float ro = ri + u_shell.y * v_center.w;
	float len = d2 < ri * ri ? tca - sqrt(ri * ri - d2) : 2.0 * tca;
	float depth = len / (2.0 * sqrt(ro * ro - ri * ri));
	vec3 sun = -u_dirLights[0].direction;
	float mu = dot(view, sun);
	vec3 scatter = u_kRay.rgb * u_kRay.a * 0.75 * (1.0 + mu * mu) + u_kMie.rgb * u_kMie.a * 0.5 * (1.0 + mu) * (1.0 + mu);
	// Optical depth limited by the extinction; squaring the path keeps the glow near the limb.
	vec3 tau = scatter / u_shell.z * (1.0 - exp(-u_shell.z * depth * depth));
	// Sunlit by the shell's normal half way along the path, so a limb in front of the sun glows too.
	gl_FragColor = vec4((1.0 - exp(-tau)) * u_dirLights[0].color * smoothstep(-0.3, 0.3, dot(normalize(view * len * 0.5 - oc), sun)), 1.0);
#else
	#ifdef diffuseTextureFlag
		vec2 duv = uv(u_diffuseUVTransform);
		#ifdef flowMapFlag
			#ifdef normalTextureFlag
				vec2 flow = (texture2D(u_normalTexture, uv(u_normalUVTransform)).rg * 2.0 - 1.0) * u_flow.y;
			#else
				vec2 flow = vec2(u_flow.y, 0.0);
			#endif
			// Two layers half a cycle apart, each faded out where its phase wraps
			float phase = fract(u_flow.x);
			vec4 diffuse = mix(texture2D(u_diffuseTexture, duv - flow * phase),
				texture2D(u_diffuseTexture, duv - flow * fract(phase + 0.5)), abs(1.0 - 2.0 * phase));
		#else
			vec4 diffuse = texture2D(u_diffuseTexture, duv);
		#endif
	#else
		vec4 diffuse = vec4(1.0);
	#endif
	#ifdef diffuseColorFlag
		diffuse *= u_diffuseColor;
	#endif
	#ifdef detailTextureFlag
		vec4 detail = texture2D(u_detailTexture, uv(u_detailUVTransform));
		diffuse.rgb = mix(diffuse.rgb, detail.rgb, detail.a);
	#endif

	vec3 color = diffuse.rgb;
	#ifdef lightingFlag
		#if defined(tangentFrameFlag) && defined(perPixelLightingFlag)
			n = perturb(n, texture2D(u_normalTexture, uv(u_normalUVTransform)).xyz * 2.0 - 1.0);
		#endif
		#ifdef waterFlag
			#ifdef tangentFrameFlag
				// Waves: the difference of the two layers tilts the normal.
				vec2 wuv = uv(u_normalUVTransform);
				vec3 wave = perturb(n, vec3(texture2D(u_normalTexture, wuv + u_water.xy).rg - texture2D(u_normalTexture, wuv + u_water.zy).rg, 1.0));
			#else
				vec3 wave = n;
			#endif
		#endif
		vec3 lit = vec3(0.0);
		vec3 spec = vec3(0.0);
		vec3 water = vec3(0.0);
		#if numDirectionalLights > 0
			for (int i = 0; i < numDirectionalLights; i++) {
				vec3 l = -u_dirLights[i].direction;
				vec3 light = u_dirLights[i].color * max(dot(n, l), 0.0);
				vec3 h = normalize(l - view);
				lit += light;
				spec += light * pow(max(dot(n, h), 0.0), u_shininess);
				#ifdef waterFlag
					water += light * pow(max(dot(wave, h), 0.0), u_shininess);
				#endif
			}
		#endif
		#ifdef ambientTextureFlag
			// Ambient light shows the ambient texture (night lights), by its alpha, where the sun does not shine.
			vec4 ambient = texture2D(u_ambientTexture, uv(u_ambientUVTransform));
			color = color * lit + ambient.rgb * ambient.a * v_ambient * clamp(1.0 - lit, 0.0, 1.0);
		#else
			color *= v_ambient + lit;
		#endif
		#ifdef specularColorFlag
			spec *= u_specularColor.rgb;
		#endif
		#ifdef specularTextureFlag
			spec *= texture2D(u_specularTexture, uv(u_specularUVTransform)).rgb;
		#endif
		#if defined(specularColorFlag) || defined(specularTextureFlag)
			color += spec;
		#endif
		#ifdef waterFlag
			color += water * u_water.w;
		#endif
	#endif
	#ifdef fogFlag
		vec3 d = u_cameraPosition.xyz - v_pos;
		color = mix(color, u_fogColor.rgb, min(dot(d, d) * u_cameraPosition.w, 1.0));
	#endif
	#ifdef blendedFlag
		gl_FragColor = vec4(color, diffuse.a * u_opacity);
	#else
		gl_FragColor = vec4(color, 1.0);
	#endif
#endif
}
