// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.network.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

/**
 * The stand-in's wire format. A packet is its class name below {@code protocol.packet.}, then its
 * instance fields in declaration order: primitives as they are, other values behind a presence
 * flag (text as UTF, components as JSON, enums by name, lists with their size, other objects field
 * by field). The reader builds the packet through the constructor that takes those fields.
 */
public final class PacketCodec {
    private static final String PAKETLER = "org.geysermc.mcprotocollib.protocol.packet.";
    private static final GsonComponentSerializer JSON = GsonComponentSerializer.gson();

    private PacketCodec() {
    }

    public static void write(DataOutputStream out, Packet packet) throws IOException {
        // Packets are named by their class here, whereas the Minecraft protocol and the real
        // library identify each one by a numeric id within the connection state.
        out.writeUTF(packet.getClass().getName().substring(PAKETLER.length()));
        writeFields(out, packet);
        out.flush();
    }

    public static Packet read(DataInputStream in) throws IOException {
        String name = in.readUTF();
        Class<?> type;
        try {
            type = Class.forName(PAKETLER + name);
        } catch (ClassNotFoundException e) {
            throw new IOException("unknown packet " + name, e);
        }
        if (!Packet.class.isAssignableFrom(type)) throw new IOException("not a packet: " + name);
        return (Packet) readFields(in, type);
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> l = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            l.add(f);
        }
        return l;
    }

    private static void writeFields(DataOutputStream out, Object o) throws IOException {
        try {
            // Fields are taken by reflection, while each real packet has its own serialization
            // code.
            for (Field f : fields(o.getClass())) writeValue(out, f.getGenericType(), f.get(o));
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        }
    }

    private static Object readFields(DataInputStream in, Class<?> type) throws IOException {
        List<Field> fs = fields(type);
        Class<?>[] types = new Class<?>[fs.size()];
        Object[] values = new Object[fs.size()];
        for (int i = 0; i < fs.size(); i++) {
            types[i] = fs.get(i).getType();
            values[i] = readValue(in, fs.get(i).getGenericType());
        }
        try {
            Constructor<?> c = type.getDeclaredConstructor(types);
            c.setAccessible(true);
            return c.newInstance(values);
        } catch (ReflectiveOperationException e) {
            throw new IOException("cannot build " + type.getSimpleName(), e);
        }
    }

    private static Class<?> raw(Type t) {
        return t instanceof ParameterizedType p ? (Class<?>) p.getRawType() : (Class<?>) t;
    }

    private static void writeValue(DataOutputStream out, Type t, Object v) throws IOException {
        Class<?> c = raw(t);
        if (c == int.class) out.writeInt((Integer) v);
        else if (c == long.class) out.writeLong((Long) v);
        else if (c == float.class) out.writeFloat((Float) v);
        else if (c == double.class) out.writeDouble((Double) v);
        else if (c == boolean.class) out.writeBoolean((Boolean) v);
        else {
            out.writeBoolean(v != null);
            if (v == null) return;
            if (c == String.class) out.writeUTF((String) v);
            else if (c == Key.class) out.writeUTF(((Key) v).asString());
            else if (c == Component.class) out.writeUTF(JSON.serialize((Component) v));
            else if (c.isEnum()) out.writeUTF(((Enum<?>) v).name());
            else if (c == byte[].class || c == BitSet.class) {
                byte[] b = v instanceof BitSet bs ? bs.toByteArray() : (byte[]) v;
                out.writeInt(b.length);
                out.write(b);
            } else if (c == UUID.class) {
                out.writeLong(((UUID) v).getMostSignificantBits());
                out.writeLong(((UUID) v).getLeastSignificantBits());
            } else if (c == List.class) {
                Type e = ((ParameterizedType) t).getActualTypeArguments()[0];
                out.writeInt(((List<?>) v).size());
                for (Object x : (List<?>) v) writeValue(out, e, x);
            } else writeFields(out, v);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object readValue(DataInputStream in, Type t) throws IOException {
        Class<?> c = raw(t);
        if (c == int.class) return in.readInt();
        if (c == long.class) return in.readLong();
        if (c == float.class) return in.readFloat();
        if (c == double.class) return in.readDouble();
        if (c == boolean.class) return in.readBoolean();
        if (!in.readBoolean()) return null;
        if (c == String.class) return in.readUTF();
        if (c == Key.class) return Key.key(in.readUTF());
        if (c == Component.class) return JSON.deserialize(in.readUTF());
        if (c.isEnum()) return Enum.valueOf((Class) c, in.readUTF());
        if (c == byte[].class || c == BitSet.class) {
            byte[] b = in.readNBytes(in.readInt());
            return c == BitSet.class ? BitSet.valueOf(b) : b;
        }
        if (c == UUID.class) return new UUID(in.readLong(), in.readLong());
        if (c == List.class) {
            Type e = ((ParameterizedType) t).getActualTypeArguments()[0];
            int n = in.readInt();
            List<Object> l = new ArrayList<>(n);
            for (int i = 0; i < n; i++) l.add(readValue(in, e));
            return l;
        }
        return readFields(in, c);
    }
}
