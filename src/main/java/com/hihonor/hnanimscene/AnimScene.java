/*
 * Resolves typed animation parameters for one named scene, looked up by module, layer and element.
 * The constructor picks the source once. If the androidhnext package holds a compiled xml resource
 * of that name, each getParameter call goes to AnimSceneEx. Otherwise ParamParser reads the scene
 * into a map of raw strings, and getParameter converts them here. A raw string is either a literal
 * value or a resource reference of the form package:type/name, which is resolved through the
 * context's Resources. Failures surface as ParameterInvalidException, which getParameter rethrows
 * without declaring it.
 */
package com.hihonor.hnanimscene;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.animation.AnimationUtils;

import com.hihonor.android.content.res.AnimSceneEx;

import java.security.InvalidParameterException;
import java.util.HashMap;

import animxml.LookupKey;
import animxml.ParamParser;

public final class AnimScene {
    private Context context;
    /**
     * Single key reused for every map lookup. Its mode and scene name are fixed at construction;
     * module, layer and element are overwritten on each getParameter call.
     */
    private LookupKey lookupKey;
    /**
     * Raw string values keyed by LookupKey. It is filled only when no compiled resource exists, so
     * it stays null on the AnimSceneEx path.
     */
    private HashMap parsedParams;
    /**
     * Set once by checkXmlResource, and it selects the lookup path for the lifetime of the
     * instance.
     */
    private boolean hasXmlResource;
    private String xmlName;

    /**
     * Requested result type. The integer given to each constant matches the code passed to
     * AnimSceneEx.getParameter for that type.
     */
    public enum TypeValue {
        TYPE_STRING(0),
        TYPE_INT(1),
        TYPE_FLOAT(2),
        TYPE_BOOLEAN(3),
        TYPE_INTERPOLATOR(4);

        TypeValue(int type) {
            this.value = type;
        }

        private int value;
    }

    /**
     * Order matters: checkXmlResource must run first because it decides whether the xml is parsed
     * here at all. A null parse result is rejected, so the local path never meets a null map.
     * NotFoundException from parsing is rewrapped so callers handle a single exception type.
     */
    public AnimScene(Context context, String xmlName) throws ParameterInvalidException {
        this.context = context;
        this.xmlName = xmlName;
        this.lookupKey = new LookupKey();
        this.lookupKey.setMode("0");
        this.lookupKey.setSceneName(xmlName);
        try {
            checkXmlResource();
            if (!this.hasXmlResource) {
                this.parsedParams = ParamParser.parse(context, this.xmlName);
                if (this.parsedParams == null) {
                    throw new ParameterInvalidException("The parsed xml content is empty!");
                }
            }
        } catch (ParameterInvalidException | Resources.NotFoundException e) {
            throw new ParameterInvalidException(e.getMessage());
        }
    }

    private void checkXmlResource() {
        try {
            // getIdentifier returns 0 when no xml resource of this name exists in that package,
            // which selects the local-parse path. An InvalidParameterException is logged and
            // treated the same way.
            if (this.context.getResources().getIdentifier(this.xmlName, "xml", "androidhnext") == 0) {
                this.hasXmlResource = false;
            } else {
                this.hasXmlResource = true;
            }
        } catch (InvalidParameterException e) {
            Log.d("AnimScene", new StringBuilder("invalid parameters: ").append(e.getMessage()).toString());
            this.hasXmlResource = false;
        }
    }

    /**
     * The caller must choose T to match type. The result is cast unchecked, so a mismatch surfaces
     * as ClassCastException where the value is used, not here.
     */
    public final <T> T getParameter(String module, String layer, String element, TypeValue type) {
        try {
            Object result;
            if (this.hasXmlResource) {
                // Compiled-resource path: each type maps to its numeric code, and all conversion
                // is left to AnimSceneEx.
                switch (type) {
                    case TYPE_INT:
                        result = AnimSceneEx.getParameter(this.context, this.xmlName, module, layer, element, 1);
                        break;
                    case TYPE_FLOAT:
                        result = AnimSceneEx.getParameter(this.context, this.xmlName, module, layer, element, 2);
                        break;
                    case TYPE_STRING:
                        result = AnimSceneEx.getParameter(this.context, this.xmlName, module, layer, element, 0);
                        break;
                    case TYPE_BOOLEAN:
                        result = AnimSceneEx.getParameter(this.context, this.xmlName, module, layer, element, 3);
                        break;
                    case TYPE_INTERPOLATOR:
                        result = AnimSceneEx.getParameter(this.context, this.xmlName, module, layer, element, 4);
                        break;
                    default:
                        throw new ParameterInvalidException("Invalid type value");
                }
            } else {
                // Local path: the shared key is rewritten before the lookup, so it reflects only
                // the current request.
                this.lookupKey.setModule(module);
                this.lookupKey.setLayer(layer);
                this.lookupKey.setElement(element);
                // A missing key fails with No such parameters instead of returning null.
                if (this.parsedParams.containsKey(this.lookupKey)) {
                    // A value without a colon is a literal and is converted here. Any value
                    // containing a colon, and every interpolator request, goes to the
                    // resource-reference branch. So an interpolator written as a literal such as
                    // linear splits into one part and fails as an incorrect parameter name.
                    if (!((String) this.parsedParams.get(this.lookupKey)).contains(":") && type != TypeValue.TYPE_INTERPOLATOR) {
                        String rawValue = (String) this.parsedParams.get(this.lookupKey);
                        switch (type) {
                            case TYPE_INT:
                                try {
                                    // Hex is accepted only with a lowercase 0x prefix. For 0x1F
                                    // the prefix is dropped and 1F is parsed in base 16, giving
                                    // 31; 12 goes through the decimal constructor. Text like abc
                                    // or 0X1F raises NumberFormatException, which is rewrapped
                                    // with its message.
                                    if (rawValue.startsWith("0x")) {
                                        int parsed = Integer.parseInt(((String) this.parsedParams.get(this.lookupKey)).substring(2), 16);
                                        result = new Integer(parsed);
                                    } else {
                                        result = new Integer((String) this.parsedParams.get(this.lookupKey));
                                    }
                                    break;
                                } catch (Resources.NotFoundException e) {
                                    throw new ParameterInvalidException(e.getMessage());
                                } catch (NumberFormatException numberException) {
                                    throw new ParameterInvalidException(new StringBuilder("NumberFormatException: ")
                                            .append(numberException.getMessage()).toString());
                                } catch (ClassCastException castException) {
                                    throw new ParameterInvalidException(new StringBuilder("ClassCastException: ")
                                            .append(castException.getMessage()).toString());
                                }
                            case TYPE_FLOAT:
                                try {
                                    // Parsed as a float string, so 1.5 gives 1.5f, and non-numeric
                                    // text is rewrapped as NumberFormatException.
                                    result = new Float((String) this.parsedParams.get(this.lookupKey));
                                } catch (Resources.NotFoundException e) {
                                    throw new ParameterInvalidException(e.getMessage());
                                } catch (NumberFormatException numberException) {
                                    throw new ParameterInvalidException(new StringBuilder("NumberFormatException: ")
                                            .append(numberException.getMessage()).toString());
                                } catch (ClassCastException castException) {
                                    throw new ParameterInvalidException(new StringBuilder("ClassCastException: ")
                                            .append(castException.getMessage()).toString());
                                }
                                break;
                            case TYPE_STRING:
                                result = rawValue;
                                break;
                            case TYPE_BOOLEAN:
                                try {
                                    // Only the exact strings true and false pass. True is rejected
                                    // here even though Boolean would read it as true, and 1 is
                                    // rejected instead of becoming false.
                                    if (!((String) this.parsedParams.get(this.lookupKey)).equals("true") && !((String) this.parsedParams.get(this.lookupKey)).equals("false")) {
                                        throw new ParameterInvalidException("parameter is not a boolean value, please check.");
                                    }
                                    result = new Boolean((String) this.parsedParams.get(this.lookupKey));
                                } catch (Resources.NotFoundException e) {
                                    throw new ParameterInvalidException(e.getMessage());
                                }
                                break;
                            default:
                                throw new ParameterInvalidException("Invalid type value");
                        }
                    } else {
                        // Value is a resource reference in the form "package:type/name"
                        String[] parts = ((String) this.parsedParams.get(this.lookupKey)).split("[:/]");
                        // Splitting on either separator must give exactly three parts: package,
                        // type and name. android:integer/duration becomes getIdentifier(duration,
                        // integer, android), while a:b yields two parts and is rejected.
                        if (parts != null && parts.length == 3) {
                            int resId;
                            if (this.hasXmlResource) {
                                resId = this.context.getResources().getIdentifier(parts[2], parts[1], parts[0]);
                            } else {
                                resId = this.context.getResources().getIdentifier(parts[2], parts[1], parts[0]);
                            }
                            // getIdentifier gives 0 for an unknown package, type or name, and that
                            // is reported before any typed read is tried.
                            if (resId == 0) {
                                throw new ParameterInvalidException("get error resId = 0, please check parameter format");
                            } else {
                                // The referenced resource is read with the accessor for the
                                // requested type. A resource of the wrong kind, such as a string
                                // read as an integer, raises NotFoundException, which is
                                // rewrapped.
                                switch (type) {
                                    case TYPE_INT:
                                        try {
                                            int intValue = this.context.getResources().getInteger(resId);
                                            result = new Integer(intValue);
                                        } catch (Resources.NotFoundException e) {
                                            throw new ParameterInvalidException(e.getMessage());
                                        }
                                        break;
                                    case TYPE_FLOAT:
                                        try {
                                            result = new Float(this.context.getResources().getFloat(resId));
                                        } catch (Resources.NotFoundException | NumberFormatException exception) {
                                            throw new ParameterInvalidException(exception.getMessage());
                                        }
                                        break;
                                    case TYPE_STRING:
                                        try {
                                            result = this.context.getResources().getString(resId);
                                        } catch (Resources.NotFoundException e) {
                                            throw new ParameterInvalidException(e.getMessage());
                                        }
                                        break;
                                    case TYPE_BOOLEAN:
                                        try {
                                            boolean boolValue = this.context.getResources().getBoolean(resId);
                                            result = new Boolean(boolValue);
                                        } catch (Resources.NotFoundException e) {
                                            throw new ParameterInvalidException(e.getMessage());
                                        }
                                        break;
                                    case TYPE_INTERPOLATOR:
                                        try {
                                            // On the local path only this branch can produce
                                            // TYPE_INTERPOLATOR, so interpolators must be written
                                            // as resource references.
                                            result = AnimationUtils.loadInterpolator(this.context, resId);
                                        } catch (Resources.NotFoundException e) {
                                            throw new ParameterInvalidException(e.getMessage());
                                        }
                                        break;
                                    default:
                                        throw new ParameterInvalidException("Invalid type value");
                                }
                            }
                        } else {
                            throw new ParameterInvalidException("Incorrect parameter name.");
                        }
                    }
                } else {
                    throw new ParameterInvalidException("No such parameters.");
                }
            }

            return (T) result;
        } catch (Throwable throwable) {
            // Every failure, including the checked ParameterInvalidException and any runtime error
            // such as a NullPointerException, leaves through sneakyThrow unchanged.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is. The
        // RuntimeException return type lets callers write throw sneakyThrow(...) to satisfy flow
        // analysis.
        throw (T) thrown;
    }
}
