/*
 * Holds the five parts of a lookup key, set one by one through setters, and compares and hashes by
 * all five, so it can index a HashMap. A null part equals only another null part. Since the hash
 * follows the fields, a key must not be changed after it is put in a map, or it can no longer be
 * found.
 */
package animxml;

import java.util.Objects;

/**
 * Key of one animation parameter: mode, scene, module, layer and element. Two keys are equal when
 * all five parts are.
 */
public final class LookupKey {
    private String mode;
    private String sceneName;
    private String module;
    private String layer;
    private String element;

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setLayer(String layer) {
        this.layer = layer;
    }

    public void setElement(String element) {
        this.element = element;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LookupKey)) {
            return false;
        }
        LookupKey other = (LookupKey) o;
        return Objects.equals(mode, other.mode) && Objects.equals(sceneName, other.sceneName)
                && Objects.equals(module, other.module) && Objects.equals(layer, other.layer)
                && Objects.equals(element, other.element);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mode, sceneName, module, layer, element);
    }
}
