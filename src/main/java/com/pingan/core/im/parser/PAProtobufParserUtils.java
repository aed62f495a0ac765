/*
 * Converts annotated message objects into PAPacket XML trees, and into flat JSON strings, by
 * reading fields marked with FieldSource through reflection. Each annotated field becomes an
 * XmppFieldBinding that parses the annotation text into a dotted path, a type tag and an optional
 * namespace, and bindings are cached per class in a shared map. parserProtobufToPAPacket starts
 * the walk, and parserXmlItem resolves each field's full key path, recursing through
 * objectOrArrayParser for nested objects and lists. It then hands key arrays to setValue, which
 * dispatches on the type tag to attribute, method or value setters on the packet. Paths are built
 * by keyAndValue, which joins a parent key array, a binding path and an optional trailing slot
 * that callers then fill with a namespace or a value.
 */
package com.pingan.core.im.parser;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.squareup.wire.FieldSource;

import java.io.InvalidObjectException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class PAProtobufParserUtils {

    /**
     * Cache of bindings keyed by each class's canonical name, filled lazily by registerBinding;
     * the stored lists are never handed out directly.
     */
    public static final ArrayMap<String, List<XmppFieldBinding>> sXmppClassBinding = new ArrayMap<String, List<XmppFieldBinding>>();

    /**
     * 注解解析类
     *
     * @param clazz 类名
     * @return 成员变量list
     */
    public static List<XmppFieldBinding> registerBinding(Class<?> clazz) {
        // A fresh list is returned on every call, so callers may change it without touching the
        // cached copy.
        List<XmppFieldBinding> list = new ArrayList<XmppFieldBinding>();
        List<XmppFieldBinding> listCache = sXmppClassBinding.get(clazz.getCanonicalName());
        if (listCache != null) {
            list.addAll(listCache);
        } else {
            // getDeclaredFields covers only the class's own fields, so annotated fields inherited
            // from a superclass are not bound; fields without FieldSource are ignored.
            for (Field field : clazz.getDeclaredFields()) {
                FieldSource annotation = field.getAnnotation(FieldSource.class);
                if (annotation != null) {
                    list.add(new XmppFieldBinding(annotation, field, clazz));
                }
            }
            // The cache keeps a separate copy so later edits to the returned list do not leak into
            // it. A class with no annotated fields caches an empty list, and callers treat size
            // zero as nothing to convert.
            listCache = new ArrayList<XmppFieldBinding>(list);
            sXmppClassBinding.put(clazz.getCanonicalName(), listCache);
        }
        return list;
    }

    /**
     * 根据注解转换类为 PAPacket
     *
     * @param paMessageObj 需要转换的类
     * @return XMPP消息基类
     */

    public static PAPacket parserProtobufToPAPacket(Object paMessageObj) {
        // Defaults the packet type to "message".
        return parserProtobufToPAPacket(paMessageObj, "message");
    }

    public static PAPacket parserProtobufToPAPacket(Object paMessageObj, String type) {
        PAPacket packet = null;
        if (paMessageObj != null) {
            Class<?> clazz = paMessageObj.getClass();
            List<XmppFieldBinding> list = PAProtobufParserUtils.registerBinding(clazz);
            // Objects whose class carries no annotated fields yield null rather than an empty
            // packet.
            if (list.size() > 0) {
                packet = new PAPacket(type);
                // The walk starts with a null base path, so top-level bindings resolve from the
                // packet root.
                parserXmlItem(packet, paMessageObj, null);
            }
        }
        return packet;
    }

    /**
     * 从注解中找 值类型 map
     *
     * @param clazz
     * @return
     */
    public static List<XmppFieldBinding> findValueType(Class<?> clazz) {
        // Keeps only bindings typed VALUE, in the order registerBinding returned them;
        // objectOrArrayParser uses these to collect indexed values such as the parts of a JID.
        List<XmppFieldBinding> list = registerBinding(clazz);
        List<XmppFieldBinding> retList = new ArrayList<XmppFieldBinding>();
        for (XmppFieldBinding xmppFieldBinding : list) {
            if (XmppFieldBinding.XMPPTYPE_VALUE.equals(xmppFieldBinding.xmppType)) {
                retList.add(xmppFieldBinding);
            }
        }
        return retList;
    }

    /**
     * 从注解列表中找节点类型
     *
     * @param list
     * @return
     */
    public static XmppFieldBinding findNodeType(List<XmppFieldBinding> list) {
        // Returns the first NODE binding only; any later NODE binding on the same class does not
        // take part in building the key path.
        for (XmppFieldBinding xmppFieldBinding : list) {
            if (XmppFieldBinding.XMPPTYPE_NODE.equals(xmppFieldBinding.xmppType)) {
                return xmppFieldBinding;
            }
        }
        return null;
    }

    /**
     * 二层path 获取值类型的field
     *
     * @param listVal      list
     * @param paMessageObj 消息对象
     * @param lastPath     最后一个path
     * @return 值
     */
    private static String findMethodValue(String lastPath, List<XmppFieldBinding> listVal, Object paMessageObj, int index) throws InvalidObjectException {
        // Matches a binding whose path is [lastPath, index] with the index as a decimal string,
        // e.g. lastPath "JID" and index 1 match the annotation path "JID.1".
        for (int i = 0; i < listVal.size(); i++) {
            XmppFieldBinding xmppVal = listVal.get(i);
            if (lastPath.equals(xmppVal.xmppPath[0])) {
                if ((index + "").equals(xmppVal.xmppPath[1])) {
                    return xmppVal.getValue(paMessageObj);
                }
            }
        }
        // The exception doubles as the end-of-sequence signal for fetchValueField.
        throw new InvalidObjectException("没有值");
    }

    /**
     * 获取 二层path 值的field
     *
     * @param lastPath     最后一个path
     * @param listVal      值列表
     * @param paMessageObj 消息对象
     * @return 值数组
     */
    public static String[] fetchValueField(String lastPath, List<XmppFieldBinding> listVal, Object paMessageObj) {
        // Bindings at indices 0, 1 and 3 yield only two values, because the gap at 2 ends the
        // loop. A bound field that is null still adds a null entry.
        List<String> list = new ArrayList<String>();
        int index = 0;
        try {
            // 按序号依次取值，直到找不到下一个序号
            while (true) {
                String val = findMethodValue(lastPath, listVal, paMessageObj, index);
                index++;
                list.add(val);
            }
        } catch (InvalidObjectException e) {
        }
        // An empty array comes back when index 0 has no binding.
        return list.toArray(new String[0]);
    }

    /**
     * Finds or creates a chain of nested nodes named by xmppPaths and returns the deepest one; for
     * ["query", "items"] it reuses or adds "query" under the packet and then "items" under it.
     */
    public static XmlItem addChild(PAPacket packet, String... xmppPaths) {
        XmlItem gnXmlItem = null;
        // Null or empty input, or an empty first name, creates nothing and returns null.
        if (xmppPaths != null && xmppPaths.length != 0 && !TextUtils.isEmpty(xmppPaths[0])) {
            gnXmlItem = packet.getChild(xmppPaths[0]);
            if (gnXmlItem == null) {
                gnXmlItem = new XmlItem(xmppPaths[0]);
                packet.addChild(gnXmlItem);
            }

            for (int i = 1; i < xmppPaths.length; ++i) {
                // An empty segment ends the walk early, so the node returned is the last one
                // before it.
                if (TextUtils.isEmpty(xmppPaths[i])) {
                    break;
                }

                XmlItem xmlItem = gnXmlItem.getChild(xmppPaths[i]);
                if (xmlItem == null) {
                    xmlItem = new XmlItem(xmppPaths[i]);
                    gnXmlItem.addChild(xmlItem);
                }
                gnXmlItem = xmlItem;
            }
        }
        return gnXmlItem;
    }

    /**
     * 转对象为json格式
     *
     * @param msgObj 实体类
     * @return json字符转
     */
    public static String parserJson(Object msgObj) {
        // An empty string, not "{}", is returned for a null object or a class without annotated
        // fields.
        String retStr = "";
        if (null == msgObj) {
            return retStr;
        }
        Class<?> clazz1 = msgObj.getClass();

        List<XmppFieldBinding> list1 = PAProtobufParserUtils.registerBinding(clazz1);
        if (list1.size() <= 0) {
            return retStr;
        }
        JSONObject json = new JSONObject();
        // Each binding contributes its xmppName as the key and its string form as the value, so
        // fields bound as "name" and "age" holding "Tom" and 3 give {"name":"Tom","age":"3"}; null
        // fields are left out and a repeated xmppName keeps the last value put.
        for (XmppFieldBinding binding : list1) {
            String modelNumber = binding.getValue(msgObj);
            if (modelNumber == null) {
                continue;
            }
            try {
                json.put(binding.xmppName, modelNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        retStr = JSONObjectInstrumentation.toString(json);
        return retStr;
    }

    /**
     * 转类对象到 PAPacket
     *
     * @param packet 包体
     * @param obj    转换对象
     * @param path   基础path
     */
    public static void parserXmlItem(PAPacket packet, Object obj, String[] path) {
        if (null == obj) {
            return;
        }
        Class<?> clazz = obj.getClass();
        List<XmppFieldBinding> list = PAProtobufParserUtils.registerBinding(clazz);
        if (list.size() > 0) {
            // keys holds the parent key path for this object's fields; it starts as the caller's
            // path and is extended by the NODE binding when there is one.
            String[] keys = path;
            //1. 处理node 找到NODE 节点
            XmppFieldBinding xmppFieldBinding = findNodeType(list);
            if (xmppFieldBinding != null) {
                // A NODE value becomes an extra path segment: with base path null, node path
                // ["item"] and value "5", keys becomes ["item", "5"]; with a null value keys is
                // just the base path plus the node path.
                String modelNumber = xmppFieldBinding.getValue(obj);
                if (modelNumber != null) {
                    keys = keyAndValue(path, xmppFieldBinding.xmppPath, true);
                    keys[keys.length - 1] = modelNumber;
                } else {
                    keys = keyAndValue(path, xmppFieldBinding.xmppPath, false);
                }
            }
            // Each binding is handled by its field's Java type: objects and List fields are
            // expanded into nodes, while strings, primitives, boxed numbers and enums are written
            // as leaf values.
            for (XmppFieldBinding binding : list) {
                if (binding.isObjectOrArray()) {
                    //如果是Object 或数组
                    Object obj1 = binding.getFieldValue(obj);
                    if (obj1 != null) {
                        // isRoot drops the parent keys so the path starts at the packet root; the
                        // trailing slot receives the namespace when one is declared.
                        String[] nameSpaceKeys = keyAndValue(binding.isRoot ? null : keys, binding.xmppPath, true);
                        if (!TextUtils.isEmpty(binding.xmppNS)) {
                            nameSpaceKeys[nameSpaceKeys.length - 1] = binding.xmppNS;
                            packet.addNamespace(nameSpaceKeys);
                        }
                        // For a List bound as PATH, each element is converted as a separate object
                        // and grafted under one shared container node.
                        if (binding.getBaseType() == XmppFieldBinding.XmppType.XMPP_TYPE_ARRAY && "PATH".equals(binding.xmppType)) {
                            // lastIndex is the full path and firstIndex drops its last segment, so
                            // for keys ["query"] and path ["items","item"] they are
                            // ["query","items","item"] and ["query","items"].
                            String[] lastIndex = keyAndValue(keys, binding.xmppPath, false);
                            String[] firstIndex = keyAndValue(keys, binding.xmppPath, false, 1);
                            List<Object> list2 = (List<Object>) obj1;
                            // An empty list adds no container node at all.
                            if (list2.size() == 0) { //list大小为0，不创建节点
                                continue;
                            }
                            // Root bindings use the full path as the container and others use its
                            // parent, because the last segment is re-added per element below.
                            XmlItem xmlItem = packet.getChild(binding.isRoot ? lastIndex : firstIndex);
                            if (null == xmlItem) {
                                //list大小不为0，创建节点
                                xmlItem = addChild(packet, binding.isRoot ? lastIndex : firstIndex);
                            }
                            String[] objectPathPropertyName = null;
                            if (binding.xmppPath != null) {
                                // Only the last path segment, e.g. "item", is passed down, so each
                                // element builds its own node of that name inside the scratch
                                // packet.
                                objectPathPropertyName = new String[]{binding.xmppPath[binding.xmppPath.length - 1]};
                            }
                            for (int i = 0; i < list2.size(); i++) {
                                // Each element is converted into a scratch packet whose top-level
                                // children are then moved under the container; the scratch packet
                                // itself is discarded.
                                PAPacket xmInIPacketNode = new PAPacket("xin_xin");
                                //当是list 时，一律用PATH类型做加载
                                objectOrArrayParser(xmInIPacketNode, binding.xmppType, binding.isRoot ? null : objectPathPropertyName, list2.get(i));
                                List<XmlItem> firstChildren = xmInIPacketNode.getChilds();
                                for (XmlItem xmlItem1 : firstChildren) {
                                    // addChild returns null only for an empty path, and in that
                                    // case the children go straight under the packet.
                                    if (null == xmlItem) { //追加到packet下面
                                        packet.addChild(xmlItem1);
                                    } else { //追加到item下面
                                        xmlItem.addChild(xmlItem1);
                                    }
                                }
                            }
                        } else if (binding.getBaseType() == XmppFieldBinding.XmppType.XMPP_TYPE_ARRAY) {
                            String[] lastIndex = keyAndValue(binding.isRoot ? null : keys, binding.xmppPath, false);
                            List<Object> list2 = (List<Object>) obj1;
                            if (list2.size() == 0) {
                                continue;
                            }
                            for (int i = 0; i < list2.size(); i++) {
                                objectOrArrayParser(packet, binding.xmppType, lastIndex, list2.get(i));
                            }
                        } else {
                            // A single nested object is converted at the binding's path, prefixed
                            // with the parent keys unless the binding is root.
                            String[] lastIndex = keyAndValue(binding.isRoot ? null : keys, binding.xmppPath, false);
                            objectOrArrayParser(packet, binding.xmppType, lastIndex, obj1);
                        }
                    }
                } else {
                    //如果不是 Object 或数组
                    if (XmppFieldBinding.XMPPTYPE_VALUE.equals(binding.xmppType)) {
                        //带path的值类型略过
                        if (binding.xmppPath != null && binding.xmppPath.length > 0) {
                            // VALUE bindings with a path are read only through
                            // objectOrArrayParser's indexed lookup, and NODE bindings were already
                            // folded into keys above.
                            continue;
                        }
                    } else if (XmppFieldBinding.XMPPTYPE_NODE.equals(binding.xmppType)) {
                        //Node 类型略过
                        continue;
                    }
                    // The key array is parent keys, binding path and one trailing slot; e.g. keys
                    // ["body"], path ["lang"], type ATTRIBUTE and value "en" end as
                    // setAttributes(["body","lang","en"]).
                    String[] nameSpaceKeys = keyAndValue(binding.isRoot ? null : keys, binding.xmppPath, true);
                    if (!TextUtils.isEmpty(binding.xmppNS)) {
                        nameSpaceKeys[nameSpaceKeys.length - 1] = binding.xmppNS;
                        // The namespace is registered first through the trailing slot, which the
                        // value then overwrites.
                        packet.addNamespace(nameSpaceKeys);
                    }
                    String val = binding.getValue(obj);
                    // A null field writes nothing, though its namespace has already been added.
                    if (val != null) {
                        nameSpaceKeys[nameSpaceKeys.length - 1] = val;
                        setValue(packet, binding.xmppType, nameSpaceKeys);
                    }
                }
            }
        }
    }

    /**
     * 转换属性为 ObjectOrArray, 设置属性 message
     *
     * @param packet
     * @param childType
     * @param xmppPath
     * @param obj
     */
    private static void objectOrArrayParser(PAPacket packet, String childType, String[] xmppPath, Object obj) {
        // Dispatches on the binding's type: PATH recurses with xmppPath as the new base path, JSON
        // writes the object's JSON string as one value, and any other type reassembles indexed
        // VALUE fields.
        if ("PATH".equals(childType)) {
            //继续转换childrenObj字段
            parserXmlItem(packet, obj, xmppPath);
        } else if ("JSON".equals(childType)) {
            //节点为JSON的字段解析
            String jsonString = parserJson(obj);
            // The trailing slot holds the JSON text; the JSON type then reaches packet.setValue
            // through setValue's final branch.
            String nameSpaceKeys[] = keyAndValue(null, xmppPath, true);
            nameSpaceKeys[nameSpaceKeys.length - 1] = jsonString;
            setValue(packet, childType, nameSpaceKeys);
        } else {
            //其他类型按值类型字段处理
            List<XmppFieldBinding> list2 = PAProtobufParserUtils.findValueType(obj.getClass());
            if (list2.size() == 0) {
                return;
            }
            // lastPath is the first segment of the first VALUE binding's path; bindings with a
            // different first segment are not collected.
            String lastPath = "";
            //取第一个值类型字段的首级path
            if (list2.get(0).xmppPath != null) {
                lastPath = list2.get(0).xmppPath[0];
            }
            //根据path(XmppPath)进行修正排序(根据后一级属性修正)
            String[] values = fetchValueField(lastPath, list2, obj);
            // Bindings "JID.0#VALUE", "JID.1#VALUE" and "JID.2#VALUE" holding "u", "host" and
            // "res" give values ["u","host","res"], which setMethod joins into "u@host/res".
            setMethod(packet, childType, xmppPath, lastPath, values);
        }
    }

    /**
     * Joins path, xmppPath and, when hasValue is true, one trailing null slot for the caller to
     * fill; for ["msg"] and ["body","text"] it returns ["msg","body","text",null] or
     * ["msg","body","text"]. Either input may be null.
     */
    private static String[] keyAndValue(String[] path, String[] xmppPath, boolean hasValue) {
        String path1[];
        int l1 = 0;
        if (xmppPath != null) {
            l1 = xmppPath.length;
        }
        int i1 = 0;
        if (hasValue) {
            i1 = 1;
        }
        if (path == null) {
            if (hasValue) {
                path1 = new String[l1 + i1];
                for (int i = 0; i < path1.length - i1; i++) {
                    path1[i] = xmppPath[i];
                }
            } else {
                // With no base path and no slot it returns xmppPath itself, not a copy and
                // possibly null, so callers must not write into the result.
                return xmppPath;
            }
        } else {
            path1 = new String[path.length + l1 + i1];
            for (int i = 0; i < path.length; i++) {
                path1[i] = path[i];
            }
            for (int i = 0; i < l1; i++) {
                path1[path.length + i] = xmppPath[i];
            }
        }
        return path1;
    }

    /**
     * Same join, but first drops the last iSubPoint segments of xmppPath; with iSubPoint 1,
     * ["items","item"] contributes only ["items"].
     */
    private static String[] keyAndValue(String[] path, String[] xmppPath, boolean hasValue, int iSubPoint) {
        String path1[];
        int l1 = 0;
        if (xmppPath != null) {
            l1 = xmppPath.length;
        }
        // A path shorter than iSubPoint is kept whole rather than cut below zero.
        if ((l1 - iSubPoint) >= 0) {
            l1 = l1 - iSubPoint;
        }
        int i1 = 0;
        if (hasValue) {
            i1 = 1;
        }
        if (path == null) {
            if (hasValue) {
                path1 = new String[l1 + i1];
                for (int i = 0; i < path1.length - i1; i++) {
                    path1[i] = xmppPath[i];
                }
            } else {
                // Unlike the three-argument form, this returns a trimmed copy.
                return xmppPath == null ? null : Arrays.copyOf(xmppPath, l1);
            }
        } else {
            path1 = new String[path.length + l1 + i1];
            for (int i = 0; i < path.length; i++) {
                path1[i] = path[i];
            }
            for (int i = 0; i < l1; i++) {
                path1[path.length + i] = xmppPath[i];
            }
        }
        return path1;
    }

    /**
     * 设置属性
     *
     * @param msaagePacket  包体
     * @param fieldName     属性名, field标记的类型
     * @param prePath       最底层path以外的path
     * @param lastAttribute 属性最后一层的属性名
     * @param values        值
     */
    private static void setMethod(PAPacket msaagePacket, String fieldName, String[] prePath, String lastAttribute, String[] values) {
        // "JID" as the last attribute means values are address parts: one value is used as is, two
        // become node@domain and three node@domain/resource, with an empty node or resource left
        // out along with its separator; e.g. ["", "host", "res"] gives "host/res". Other counts
        // yield an empty string.
        if ("JID".equals(lastAttribute)) {
            StringBuffer sb = new StringBuffer();
            if (values.length == 1) {
                sb.append(values[0]);
            } else if (values.length == 2) {
                if (!TextUtils.isEmpty(values[0])) {
                    sb.append(values[0]).append("@");
                }
                sb.append(values[1]);
            } else if (values.length == 3) {
                if (!TextUtils.isEmpty(values[0])) {
                    sb.append(values[0]).append("@");
                }
                sb.append(values[1]);
                if (!TextUtils.isEmpty(values[2])) {
                    sb.append("/").append(values[2]);
                }
            }
            // The joined address goes in the trailing slot after prePath.
            String nameSpaceKeys[] = keyAndValue(null, prePath, true);
            nameSpaceKeys[nameSpaceKeys.length - 1] = sb.toString();
            setValue(msaagePacket, fieldName, nameSpaceKeys);
        } else if (values == null || values.length == 0) {
            return;
        } else {
            setValue(msaagePacket, fieldName, keyAndValue(prePath, values, false));
        }
    }


    /**
     * 设置类型
     *
     * @param msaagePacket 数据包
     * @param fieldName    类型名字
     * @param values       value 值
     */
    private static void setValue(PAPacket msaagePacket, String fieldName, String[] values) {
        // ATTRIBUTE passes the whole key array, whose last element is the value, to setAttributes.
        if ("ATTRIBUTE".equals(fieldName)) {
            msaagePacket.setAttributes(values);
            return;
        }
        // METHOD reads values[0] as the method name, so the key array must begin with that name,
        // which holds when the binding has no parent keys in front of its path.
        if ("METHOD".equals(fieldName)) {
            // A METHOD binding with path ["setProperty","key"] and value "v" gives
            // ["setProperty","key","v"] and calls setProperty("key","v"); four elements pass three
            // arguments, and other counts throw AssertionError.
            if ("setProperty".equals(values[0])) {
                if (values.length == 3) {
                    msaagePacket.setProperty(values[1], values[2]);
                } else if (values.length == 4) {
                    msaagePacket.setProperty(values[1], values[2], values[3]);
                } else {
                    throw new AssertionError("setProperty value error! size:" + values.length);
                }
                return;
            }
            if ("setNamespace".equals(values[0])) {
                // Two elements set the packet's own namespace; longer arrays take the middle
                // elements as the node path and the last as the namespace, and a missing node is
                // skipped without error.
                if (values.length == 2) {
                    msaagePacket.setNamespace(values[1]);
                } else if (values.length > 2) {
                    String[] xmppKey = new String[values.length - 2];
                    for (int i = 0; i < xmppKey.length; i++) {
                        xmppKey[i] = values[i + 1];
                    }
                    XmlItem _target = msaagePacket.getChild(xmppKey);
                    if (_target != null) {
                        _target.setNamespace(values[values.length - 1]);
                    }
                }
                return;
            }
            if ("setPacketID".equals(values[0])) {
                // setPacketID needs exactly the name and one ID.
                if (values.length != 2) {
                    throw new AssertionError("setPacketID 参数不对，麻烦查查!");
                }
                msaagePacket.setPacketID(values[1]);
                return;
            }
            // Any other method name fails with AssertionError.
            throw new AssertionError("METHOD 不支持类型!  method:" + values[0]);
        } else {
            // PATH, JSON and any other type write the key array as a path ending in the value.
            msaagePacket.setValue(values);
        }
    }

    /**
     * Parsed form of one field's FieldSource text, plus reflective access to read that field from
     * a message object.
     */
    public static final class XmppFieldBinding {

        public static final String XMPPTYPE_NODE = "NODE";
        public static final String XMPPTYPE_VALUE = "VALUE";
        public static final String XMPPTYPE_PATH = "PATH";

        /**
         * Copied from the annotation's tag().
         */
        public final int tag;
        public final Field field;
        /**
         * When true the field's path starts at the packet root instead of under its parent's keys;
         * set by a leading '%'.
         */
        public final boolean isRoot;

        /**
         * Annotation text with '%', "#type" and "$namespace" removed; parserJson also uses it as
         * the JSON key.
         */
        public final String xmppName;
        /**
         * Text after the last '#', or PATH when absent or empty; NODE, VALUE, PATH, ATTRIBUTE,
         * METHOD and JSON are the values acted on here.
         */
        public final String xmppType;
        public final String xmppNS;
        /**
         * xmppName split on '.', or null when xmppName is empty.
         */
        public final String[] xmppPath;


        public final String fieldName;

        /**
         * 注解格式: [%]path[#type][$namespace]
         */
        public XmppFieldBinding(FieldSource wire, Field messageField, Class<?> messageType) {
            super();
            this.tag = wire.tag();
            this.fieldName = messageField.getName();

            // Pieces are stripped from the right: "$namespace" at the last '$' first, then the
            // leading '%', then "#type" at the last '#'. For example "%a.b#ATTRIBUTE$ns" gives
            // namespace "ns", isRoot true, name "a.b", type ATTRIBUTE and path ["a","b"].
            String namespace = wire.source();//"%tjIdReq.tjId$jabber:iq:versionID";

            if (!TextUtils.isEmpty(namespace)) {
                int index = namespace.lastIndexOf("$");
                if (index != -1) {
                    this.xmppNS = namespace.substring(index + 1);
                    namespace = namespace.substring(0, index);
                } else {
                    this.xmppNS = null;
                }

                // If only "$ns" was given, the remainder is empty, so isRoot is false, the name is
                // empty and the path null.
                this.isRoot = !TextUtils.isEmpty(namespace) && namespace.startsWith("%");

                //去掉第一个'%'
                if (this.isRoot && this.isRoot) {
                    namespace = namespace.substring(1);
                }

                //处理type类
                index = namespace.lastIndexOf("#");
                if (index != -1) {
                    this.xmppName = namespace.substring(0, index);
                } else {
                    this.xmppName = namespace;
                }
                // A trailing '#' with nothing after it, as in "a.b#", still falls back to PATH.
                if (index != -1 && !TextUtils.isEmpty(namespace.substring(index + 1))) {
                    this.xmppType = namespace.substring(index + 1);
                } else {
                    this.xmppType = XMPPTYPE_PATH;//"tjReq.tjId"
                }
                this.xmppPath = TextUtils.isEmpty(xmppName) ? null : xmppName.split("\\.");
            } else {
                // No annotation text gives an empty name, no path, PATH type and not root.
                this.xmppName = "";
                this.xmppNS = null;
                this.xmppType = XMPPTYPE_PATH;
                this.xmppPath = null;
                this.isRoot = false;
            }
            field = messageField;
        }

        /***
         * 简单的获取值在XML的位置
         * @param field1 字段
         */
        public XmppFieldBinding(Field field1) {
            // Builds a binding for a field without annotation data: empty name and type, no path,
            // tag 0; the empty type equals none of NODE, VALUE or PATH.
            super();
            this.isRoot = false;
            this.xmppNS = null;
            this.tag = 0;
            this.fieldName = field1.getName();
            xmppName = "";
            xmppPath = null;
            field = field1;
            this.xmppType = "";
        }

        /**
         * Kinds of Java field type reported by getBaseType; each constant carries a numeric code
         * held in value.
         */
        public enum XmppType {
            XMPP_TYPE_NULL(0),      /* null */

            XMPP_TYPE_BYTE(1),    /* byte */
            XMPP_TYPE_SHORT(2),   /* short */
            XMPP_TYPE_INT(3),     /* int */
            XMPP_TYPE_LONG(4),    /* long */
            XMPP_TYPE_FLOAT(5),    /* float */
            XMPP_TYPE_DOUBLE(6),   /* double */
            XMPP_TYPE_CHAR(7),    /* char */
            XMPP_TYPE_BOOLEAN(8),    /* boolean */

            XMPP_TYPE_OBJECT(9),    /* Object类型 */
            XMPP_TYPE_STRING(10),   /* 字符 */

            XMPP_TYPE_ARRAY(11),    /* 数组 */

            XMPP_TYPE_ENUM(12);      /* 枚举 */

            private final int value;

            private XmppType(int value) {
                this.value = value;
            }
        }

        public XmppType getBaseType() {
            Class type = field.getType();
            // Maps the field's declared type; only a field declared exactly as List counts as
            // ARRAY, so one declared as ArrayList, like any class not listed, falls to OBJECT,
            // while enums map to ENUM before that fallback.
            return type.equals(String.class) ? XmppType.XMPP_TYPE_STRING :
                    type.equals(Byte.class) ? XmppType.XMPP_TYPE_BYTE :
                            type.equals(byte.class) ? XmppType.XMPP_TYPE_BYTE :
                                    type.equals(Integer.TYPE) ? XmppType.XMPP_TYPE_INT :
                                            type.equals(Integer.class) ? XmppType.XMPP_TYPE_INT :
                                                    type.equals(Short.TYPE) ? XmppType.XMPP_TYPE_SHORT :
                                                            type.equals(Short.class) ? XmppType.XMPP_TYPE_SHORT :
                                                                    type.equals(Long.TYPE) ? XmppType.XMPP_TYPE_LONG :
                                                                            type.equals(Long.class) ? XmppType.XMPP_TYPE_LONG :
                                                                                    type.equals(Float.TYPE) ? XmppType.XMPP_TYPE_FLOAT :
                                                                                            type.equals(Float.class) ? XmppType.XMPP_TYPE_FLOAT :
                                                                                                    type.equals(Double.TYPE) ? XmppType.XMPP_TYPE_DOUBLE :
                                                                                                            type.equals(Double.class) ? XmppType.XMPP_TYPE_DOUBLE :
                                                                                                                    type.equals(Character.TYPE) ? XmppType.XMPP_TYPE_CHAR :
                                                                                                                            type.equals(Boolean.TYPE) ? XmppType.XMPP_TYPE_BOOLEAN :
                                                                                                                                    type.equals(Boolean.class) ? XmppType.XMPP_TYPE_BOOLEAN :

                                                                                                                                            type.equals(List.class) ? XmppType.XMPP_TYPE_ARRAY :

                                                                                                                                                    type.isEnum() ? XmppType.XMPP_TYPE_ENUM :
                                                                                                                                                            XmppType.XMPP_TYPE_OBJECT; /* Object */
        }


        /**
         * 当应用于 Object 或数组时返回true， otherwise false
         */

        public boolean isObjectOrArray() {
            // True for OBJECT and ARRAY fields, which parserXmlItem expands into nodes instead of
            // writing as leaf values.
            XmppType xmppType = this.getBaseType();
            return (xmppType == XmppType.XMPP_TYPE_OBJECT ||
                    xmppType == XmppType.XMPP_TYPE_ARRAY);
        }


        /**
         * Reads an enum constant's text by calling its public no-argument getValueName method; a
         * missing method throws AssertionError, while a failing call prints the stack trace and
         * returns null.
         */
        public String getEnumValue(Object obj) {
            String enumName = null;
            try {
                enumName = (String) getBuilderMethod(obj.getClass(), "getValueName", null).invoke(obj);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return enumName;
        }

        /**
         * 返回属性值
         *
         * @param obj 属性对象
         * @return 属性值
         */
        public Object getFieldValue(Object obj) {
            // A field the reflection call may not access prints the stack trace and yields null,
            // which callers treat like an unset field.
            Object value = null;
            try {
                value = field.get(obj);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return value;
        }

        /**
         * 返回值对象
         *
         * @param obj
         * @return
         */

        public String getValue(Object obj) {
            // Converts the field's value to text: null stays null, enums go through getEnumValue,
            // strings are returned as is and anything else uses toString, so an Integer 5 gives
            // "5".
            String value = null;
            Object obj1 = getFieldValue(obj);
            if (obj1 == null) {
                return null;
            }
            if (obj1 instanceof Enum) {
                value = getEnumValue(obj1);
            } else if (obj1 instanceof String) {
                value = (String) obj1;
            } else {
                value = obj1.toString();
            }
            return value;
        }

        /**
         * Looks up a public field by name and turns a missing one into an AssertionError.
         */
        private Field getBuilderField(Class<?> cl, String fieldName) {
            try {
                return cl.getField(fieldName);
            } catch (NoSuchFieldException e) {
                throw new AssertionError("No builder field " + cl.getName() + "." + fieldName);
            }
        }

        /**
         * Looks up only a public no-argument method by name; parameterType affects nothing but the
         * AssertionError message.
         */
        private Method getBuilderMethod(Class<?> cl, String methodName, Class<?> parameterType) {
            try {
                return cl.getMethod(methodName);
            } catch (NoSuchMethodException e) {
                if (parameterType == null) {
                    throw new AssertionError("No builder method " + cl.getName() + "." + methodName + "() " + e.getMessage());
                } else {
                    throw new AssertionError("No builder method " + cl.getName() + "." + methodName + "(" + parameterType.getName() + ") " + e.getMessage());
                }
            }
        }
    }
}
