// Stand-in for the app's backend, which can't be had: the in-memory state behind ApiServer and the
// views it answers with (field names of the app's entity classes). No endpoint marks a user paid or
// gives coins; test code may set such fields here directly.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.v2.V2TIMManager;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;

public class Store {

    /** A refused request: a code other than 200 and a message for the user. */
    public static class Refused extends RuntimeException {
        public final int code;

        public Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static Refused no(String msg) {
        return new Refused(500, msg);
    }

    public static class Member {
        public long id;
        public String account, password, idCode, inviteCode, nickname = "", profile = "", background,
                introduction, birth = "", hobby, profession, label, address = "", realName, idCard;
        public int gender, education, emotion, realNameLevel, isRealPay, dingCoin, wealth, exp, adVip;
        /** Consecutive sign-in days up to lastSignDay (an epoch day, -1 never). */
        public int signDay;
        public long lastSignDay = -1;
    }

    /** A news item (news) or a square post. */
    public static class Post {
        public long id, memberId, createTime;
        public boolean news;
        public int authOpen = 1, viewNum;
        public String title = "", content, publish;
        public List<String> images = new ArrayList<>();
        public final Set<Long> likes = new HashSet<>();
    }

    /** A comment on a post (rootId 0) or a reply under the comment rootId. */
    public static class Comment {
        public long id, memberId, postId, rootId, createTime;
        public boolean news;
        public String content;
        public final Set<Long> likes = new HashSet<>();
    }

    /** from follows, secretly loves, visited or blocked to; read: seen by to. */
    public static class Rel {
        public long from, to, time;
        public boolean read;
    }

    public static class Flower {
        public long id, from, to, time;
        public int number;
        public boolean read;
    }

    /** A coin, wealth or exp movement; type 1 credit, 2 debit. */
    public static class Flow {
        public long memberId, time;
        public String kind, remark;
        public int type, value;
    }

    /** A square message to a member: type 1 a comment, 2 a like. */
    public static class Msg {
        public long id, to, from, squareId, commentId, time;
        public int type, isAuthor;
        public String hisContent = "", myContent = "", image = "";
        public boolean read;
    }

    public static class Order {
        public String prepayId, realName, idCard;
        public long memberId;
        public int type, itemId, price;
        public boolean paid;
    }

    public static class Version {
        public int code, updateType;
        public String name, description;
        public byte[] apk = new byte[0];
    }

    public static class Upload {
        public final String type;
        public final byte[] bytes;

        public Upload(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    public final Map<Long, Member> members = new LinkedHashMap<>();
    public final Map<String, Long> tokens = new HashMap<>();
    /** The last code sent to each phone. */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<Long, Post> posts = new LinkedHashMap<>();
    public final Map<Long, Comment> comments = new LinkedHashMap<>();
    public final List<Rel> follows = new ArrayList<>(), loves = new ArrayList<>(), visits = new ArrayList<>(),
            blacks = new ArrayList<>();
    public final List<Flower> flowers = new ArrayList<>();
    public final List<Flow> flows = new ArrayList<>();
    public final List<Msg> msgs = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Map<String, Object>> reports = new ArrayList<>(), feedbacks = new ArrayList<>();
    public final Map<String, Upload> files = new HashMap<>();
    /** "memberId:taskId" to the epoch day the task was done. */
    public final Map<String, Long> tasksDone = new HashMap<>();
    public final JsonArray notices, tasks, recharge;
    public final List<Integer> signValues = new ArrayList<>();
    public final int authFee;
    public final JsonObject config;
    public final Version latest = new Version();
    /** Milliseconds added to the clock (tests of day rules move it). */
    public long timeShift;
    public final String base;
    final Gson gson = new Gson();
    final Random random = new Random();
    private long seq = 1000;

    /** Loads the shipped data (news and their authors, notices, tasks, …); base is the server's address. */
    public Store(String base) {
        this.base = base;
        JsonObject d = JsonParser.parseReader(new InputStreamReader(
                Store.class.getResourceAsStream("/backend/data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> f : d.getAsJsonObject("files").entrySet())
            files.put(f.getKey(), new Upload("image/png", Base64.getDecoder().decode(f.getValue().getAsString())));
        Map<String, Member> authors = new HashMap<>();
        for (JsonElement e : d.getAsJsonArray("authors")) {
            JsonObject a = e.getAsJsonObject();
            Member m = newMember();
            m.nickname = a.get("nickname").getAsString();
            m.gender = a.get("gender").getAsInt();
            m.introduction = a.get("introduction").getAsString();
            authors.put(a.get("key").getAsString(), m);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (JsonElement e : d.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            Post p = new Post();
            p.id = ++seq;
            p.news = true;
            p.memberId = authors.get(n.get("author").getAsString()).id;
            p.title = n.get("title").getAsString();
            p.content = n.get("content").getAsString().replace("{base}", base);
            p.publish = n.get("publish").getAsString();
            try {
                p.createTime = format.parse(p.publish).getTime();
            } catch (java.text.ParseException x) {
                throw new IllegalStateException(x);
            }
            for (JsonElement i : n.getAsJsonArray("images")) p.images.add(base + "files/" + i.getAsString());
            posts.put(p.id, p);
        }
        notices = d.getAsJsonArray("notices");
        tasks = d.getAsJsonArray("tasks");
        recharge = d.getAsJsonArray("recharge");
        for (JsonElement e : d.getAsJsonArray("signValues")) signValues.add(e.getAsInt());
        authFee = d.get("authFee").getAsInt();
        config = d.getAsJsonObject("config");
        JsonObject v = d.getAsJsonObject("version");
        latest.code = v.get("code").getAsInt();
        latest.name = v.get("name").getAsString();
        latest.description = v.get("description").getAsString();
        latest.updateType = v.get("updateType").getAsInt();
    }

    long now() {
        return System.currentTimeMillis() + timeShift;
    }

    long today() {
        return Instant.ofEpochMilli(now()).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
    }

    long nextId() {
        return ++seq;
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /** A new member with a unique 8-digit id code and 6-digit invite code. */
    Member newMember() {
        Member m = new Member();
        m.id = nextId();
        m.idCode = String.valueOf(10000000 + m.id);
        do m.inviteCode = String.format("%06d", random.nextInt(1000000)); while (byInvite(m.inviteCode) != null);
        members.put(m.id, m);
        return m;
    }

    public Member byAccount(String account) {
        for (Member m : members.values()) if (m.account != null && m.account.equals(account)) return m;
        return null;
    }

    Member byInvite(String code) {
        for (Member m : members.values()) if (code.equals(m.inviteCode)) return m;
        return null;
    }

    Member member(long id) {
        Member m = members.get(id);
        if (m == null) throw no("用户不存在");
        return m;
    }

    /** The post or news item id as the viewer may see it: a post open only to its author is hidden from others. */
    Post post(long id, boolean news, Member viewer) {
        Post p = posts.get(id);
        if (p == null || p.news != news || (p.authOpen == 2 && (viewer == null || viewer.id != p.memberId)))
            throw no(news ? "资讯不存在" : "动态不存在");
        return p;
    }

    Comment comment(long id, boolean news) {
        Comment c = comments.get(id);
        if (c == null || c.news != news) throw no("评论不存在");
        return c;
    }

    /** Checks and uses up the last code sent to phone. */
    void checkCode(String phone, String code) {
        String last = smsCodes.get(phone);
        if (last == null || !last.equals(code)) throw no("验证码错误");
        smsCodes.remove(phone);
    }

    Map<String, Object> login(Member m) {
        String token = hex(16);
        tokens.put(token, m.id);
        return m("token", token, "userSig", m.realNameLevel == 1 ? sig(m) : null, "memberId", m.id,
                "idCode", m.idCode, "isReal", m.realNameLevel);
    }

    /** A sig for the IM service. */
    String sig(Member m) {
        return md5("im:" + m.id + ":" + now() + ":" + hex(8));
    }

    // relations

    Rel rel(List<Rel> list, long from, long to) {
        for (Rel r : list) if (r.from == from && r.to == to) return r;
        return null;
    }

    boolean has(List<Rel> list, long from, long to) {
        return rel(list, from, to) != null;
    }

    /** Adds (or renews, as the latest, unread) or removes the relation from → to. */
    void set(List<Rel> list, long from, long to, boolean on) {
        Rel r = rel(list, from, to);
        list.remove(r);
        if (!on) return;
        if (r == null) {
            r = new Rel();
            r.from = from;
            r.to = to;
        }
        r.time = now();
        r.read = false;
        list.add(r);
    }

    int count(List<Rel> list, long id, boolean incoming, boolean unreadOnly) {
        int n = 0;
        for (Rel r : list) if ((incoming ? r.to : r.from) == id && !(unreadOnly && r.read)) n++;
        return n;
    }

    boolean mutual(long a, long b) {
        return has(follows, a, b) && has(follows, b, a);
    }

    // flows, exp and tasks

    void flow(long memberId, String kind, int type, int value, String remark) {
        Flow f = new Flow();
        f.memberId = memberId;
        f.kind = kind;
        f.type = type;
        f.value = value;
        f.remark = remark;
        f.time = now();
        flows.add(f);
    }

    void exp(Member m, int value, String remark) {
        m.exp += value;
        flow(m.id, "exp", 1, value, remark);
    }

    boolean done(Member m, JsonObject t) {
        Long day = tasksDone.get(m.id + ":" + t.get("id").getAsInt());
        return day != null && (t.get("isSingle").getAsInt() == 1 || day == today());
    }

    /** The tasks with this target are done by m: each pays its exp once (a day, unless single). */
    void task(Member m, int target) {
        for (JsonElement e : tasks) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("target").getAsInt() != target || done(m, t)) continue;
            tasksDone.put(m.id + ":" + t.get("id").getAsInt(), today());
            exp(m, t.get("value").getAsInt(), "完成任务：" + t.get("title").getAsString());
        }
    }

    List<Object> taskList(Member m) {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : tasks) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("image", "");
            t.addProperty("isFinish", done(m, t) ? 1 : 0);
            list.add(t);
        }
        return list;
    }

    Map<String, Object> signInfo(Member m) {
        long today = today();
        return m("valueList", signValues, "isSignIn", m.lastSignDay == today ? 1 : 0,
                "signDay", m.lastSignDay >= today - 1 ? m.signDay : 0);
    }

    String signIn(Member m) {
        long today = today();
        if (m.lastSignDay == today) throw no("今天已经签到过了");
        m.signDay = m.lastSignDay == today - 1 ? m.signDay + 1 : 1;
        m.lastSignDay = today;
        int value = signValues.get((m.signDay - 1) % signValues.size());
        exp(m, value, "签到");
        return "签到成功，经验+" + value;
    }

    /** The ranking value: 1 popularity (fans and visitors), 2 wealth, 3 exp. */
    int rankValue(Member m, int type) {
        if (type == 1) return count(follows, m.id, true, false) + count(visits, m.id, true, false);
        return type == 2 ? m.wealth : m.exp;
    }

    // square messages

    /** Tells the owner of the post (or of target, a comment) that actor commented (made) or liked. */
    void message(int type, Member actor, Post p, Comment target, Comment made) {
        Msg g = new Msg();
        g.to = target != null ? target.memberId : p.memberId;
        if (g.to == actor.id) return;
        g.id = nextId();
        g.type = type;
        g.from = actor.id;
        g.squareId = p.id;
        g.commentId = made != null ? made.id : target != null ? target.id : 0;
        g.hisContent = made != null ? made.content : "";
        g.myContent = nz(target != null ? target.content : p.content);
        g.image = p.images.isEmpty() ? "" : p.images.get(0);
        g.isAuthor = actor.id == p.memberId ? 1 : 0;
        g.time = now();
        msgs.add(g);
    }

    // views

    static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    /** One page of the rows, views made by view, in the paging shape of the app's *ListBean classes. */
    static <T> Map<String, Object> page(List<T> all, int pageNum, int pageSize, Function<T, Object> view) {
        int size = Math.max(1, pageSize), current = Math.max(1, pageNum);
        int from = Math.min(all.size(), (current - 1) * size), to = Math.min(all.size(), from + size);
        List<Object> records = new ArrayList<>();
        for (T t : all.subList(from, to)) records.add(view.apply(t));
        return m("records", records, "total", all.size(), "size", size, "current", current,
                "pages", (all.size() + size - 1) / size);
    }

    String age(String birth) {
        try {
            LocalDate now = Instant.ofEpochMilli(now()).atZone(ZoneId.systemDefault()).toLocalDate();
            return String.valueOf(Period.between(LocalDate.parse(birth), now).getYears());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** UserInfoBean of u as viewer sees it: account, invite code, identity and balances only for oneself. */
    Map<String, Object> userInfo(Member u, Member viewer) {
        boolean self = viewer.id == u.id;
        return m("id", u.id, "account", self ? u.account : null, "idCode", u.idCode,
                "inviteCode", self ? u.inviteCode : null, "nickname", u.nickname, "profile", u.profile,
                "background", u.background, "introduction", u.introduction, "gender", u.gender, "age", age(u.birth),
                "birth", u.birth, "education", u.education, "emotion", u.emotion, "hobby", u.hobby,
                "profession", u.profession, "label", u.label, "address", u.address, "realNameLevel", u.realNameLevel,
                "realName", self ? u.realName : null, "idCard", self ? u.idCard : null,
                "isRealPay", self ? u.isRealPay : 0,
                "loveNum", count(loves, u.id, false, false), "beLoveNum", count(loves, u.id, true, false),
                "attentionNum", count(follows, u.id, false, false), "beAttentionNum", count(follows, u.id, true, false),
                "visitorNum", count(visits, u.id, true, false),
                "addFansNum", self ? count(follows, u.id, true, true) : 0,
                "addVisitorNum", self ? count(visits, u.id, true, true) : 0,
                "addFlowerNum", self ? unreadFlowers(u.id) : 0,
                "dingCoin", self ? u.dingCoin : 0, "wealth", u.wealth, "exp", u.exp,
                "attention", has(follows, viewer.id, u.id) ? (has(follows, u.id, viewer.id) ? 2 : 1) : 0,
                "love", has(loves, viewer.id, u.id) ? 1 : 0,
                // friendship lives in the IM service (its stand-in runs in this process)
                "friend", V2TIMManager.getFriendshipManager().isFriend("" + viewer.id, "" + u.id) ? 1 : 0,
                "adVip", u.adVip);
    }

    int unreadFlowers(long id) {
        int n = 0;
        for (Flower f : flowers) if (f.to == id && !f.read) n++;
        return n;
    }

    /** A SquareBean for a post or a news item. */
    Map<String, Object> square(Post p, Member viewer) {
        Member a = members.get(p.memberId);
        long me = viewer == null ? 0 : viewer.id;
        int commentNum = 0;
        for (Comment c : comments.values()) if (c.news == p.news && c.postId == p.id && c.rootId == 0) commentNum++;
        String date = p.publish != null ? p.publish : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(p.createTime));
        return m("authOpen", p.authOpen, "canDelete", me == p.memberId ? 1 : 0, "commentNum", commentNum,
                "content", p.content, "createTime", p.createTime, "forwardNum", 0, "id", p.id,
                "image", p.images.isEmpty() ? null : p.images.get(0), "imageList", p.images,
                "isLike", p.likes.contains(me) ? 1 : 0, "likeNum", p.likes.size(), "memberId", p.memberId,
                "nickname", a.nickname, "profile", nz(a.profile), "publishDateStr", date, "title", p.title,
                "updateTime", date, "viewNum", p.viewNum, "isAttention", has(follows, me, p.memberId) ? 1 : 0);
    }

    Map<String, Object> comment(Comment c, Member viewer) {
        Member a = members.get(c.memberId);
        long me = viewer == null ? 0 : viewer.id;
        int replies = 0;
        for (Comment r : comments.values()) if (r.rootId == c.id) replies++;
        return m("id", c.id, "memberId", c.memberId, "nickname", a.nickname, "profile", a.profile,
                "content", c.content, "createTime", c.createTime, "canDelete", me == c.memberId ? 1 : 0,
                "likeNum", c.likes.size(), "replyNum", replies, "isLike", c.likes.contains(me) ? 1 : 0);
    }

    /** The common part of AttentionBean, BlacklistBean, SecretLoveBean, VisitorBean, RankingBean, … */
    Map<String, Object> card(Member u, long owner) {
        return m("memberId", u.id, "nickname", u.nickname, "profile", nz(u.profile), "gender", u.gender,
                "introduction", nz(u.introduction), "isEach", mutual(owner, u.id) ? "1" : "0");
    }

    Map<String, Object> msg(Msg g) {
        Member a = members.get(g.from);
        return m("createTime", g.time, "hisContent", g.hisContent, "id", g.id, "image", g.image,
                "isAuthor", g.isAuthor, "isRead", g.read ? 1 : 0, "memberId", g.to, "myContent", g.myContent,
                "nickname", a.nickname, "operatMemberId", g.from, "squareCommentId", g.commentId,
                "profile", nz(a.profile), "squareId", g.squareId, "type", g.type);
    }
}
