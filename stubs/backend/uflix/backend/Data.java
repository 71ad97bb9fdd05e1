/*
 * Data file of the local replacement of the Uflix app's backend: reads data/backend.txt (users,
 * packages, categories, channels, EPG, movies, series, matches, settings lists) into plain records.
 */
package uflix.backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Data {

    static final class UserRec { String name, password, pin, phone, email; }
    static final class Pack { String code, name; int price, days; List<String> grants; }
    static final class Cat { String section, id, nameEn, nameTh; }
    static final class Channel { String code, name, needs; List<String> cats; }
    static final class Show { int minute; String start, title, desc; }
    static final class Item { String id, name; }
    static final class Match { String league, country, home, away, ch1, ch2, title; long start, end; }

    /** Fields shared by movies and series. */
    static class Title {
        String code, name, year, rating, imdb, country, studio, director, actors, audio, subs, res, trailer, description;
        List<String> cats;
    }
    static final class Movie extends Title { String section; int runtime; }
    static final class Serie extends Title { boolean titled; final List<Season> seasons = new ArrayList<>(); }
    static final class Season { int number, episodes, minutes; String title; final Map<Integer, String> names = new HashMap<>(); }

    final Map<String, String> set = new HashMap<>();
    final List<UserRec> users = new ArrayList<>();
    final Map<String, Pack> packs = new LinkedHashMap<>();
    final List<Cat> cats = new ArrayList<>();
    final Map<String, Channel> channels = new LinkedHashMap<>();
    final Map<String, List<Show>> epg = new HashMap<>();
    final Map<String, Movie> movies = new LinkedHashMap<>();
    final Map<String, Serie> series = new LinkedHashMap<>();
    final List<Match> matches = new ArrayList<>();
    final List<Item> isps = new ArrayList<>(), vodServers = new ArrayList<>(), tvQualities = new ArrayList<>(),
            vodQualities = new ArrayList<>(), banks = new ArrayList<>();
    Path source;

    /** The data file: stubs/backend/data/backend.txt under the working directory (the project root). */
    static Data load() throws IOException {
        Path p = Paths.get("stubs/backend/data/backend.txt");
        Data d = new Data();
        d.source = p;
        long now = System.currentTimeMillis();
        for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String kind = line.substring(0, line.indexOf('|'));
            String[] f = line.split("\\|", count(kind));
            switch (kind) {
                case "set" -> d.set.put(f[1], f[2]);
                case "user" -> {
                    UserRec u = new UserRec();
                    u.name = f[1]; u.password = f[2]; u.pin = f[3]; u.phone = f[4]; u.email = f[5];
                    d.users.add(u);
                }
                case "package" -> {
                    Pack k = new Pack();
                    k.code = f[1]; k.price = Integer.parseInt(f[2]); k.days = Integer.parseInt(f[3]);
                    k.grants = list(f[4]); k.name = f[5];
                    d.packs.put(k.code, k);
                }
                case "cat" -> {
                    Cat c = new Cat();
                    c.section = f[1]; c.id = f[2]; c.nameEn = f[3]; c.nameTh = f[4];
                    d.cats.add(c);
                }
                case "channel" -> {
                    Channel c = new Channel();
                    c.code = f[1]; c.name = f[2]; c.cats = list(f[3]); c.needs = f[4];
                    d.channels.put(c.code, c);
                }
                case "epg" -> {
                    Show s = new Show();
                    s.start = f[2]; s.title = f[3]; s.desc = f[4];
                    s.minute = Integer.parseInt(f[2].substring(0, 2)) * 60 + Integer.parseInt(f[2].substring(3, 5));
                    d.epg.computeIfAbsent(f[1], k -> new ArrayList<>()).add(s);
                }
                case "movie" -> {
                    Movie m = new Movie();
                    m.code = f[1]; m.section = f[2]; m.cats = list(f[3]); m.name = f[4]; m.year = f[5];
                    m.runtime = Integer.parseInt(f[6]);
                    title(m, f, 7);
                    m.description = f[17];
                    d.movies.put(m.code, m);
                }
                case "serie" -> {
                    Serie s = new Serie();
                    s.code = f[1]; s.cats = list(f[2]); s.name = f[3]; s.year = f[4];
                    title(s, f, 5);
                    s.titled = f[15].equals("titled"); s.description = f[16];
                    d.series.put(s.code, s);
                }
                case "season" -> {
                    Season s = new Season();
                    s.number = Integer.parseInt(f[2]); s.title = f[3];
                    s.episodes = Integer.parseInt(f[4]); s.minutes = Integer.parseInt(f[5]);
                    d.series.get(f[1]).seasons.add(s);
                }
                case "episode" -> {
                    for (Season s : d.series.get(f[1]).seasons) {
                        if (s.number == Integer.parseInt(f[2])) {
                            s.names.put(Integer.parseInt(f[3]), f[4]);
                        }
                    }
                }
                case "match" -> {
                    Match m = new Match();
                    m.league = f[1]; m.country = f[2]; m.home = f[3]; m.away = f[4];
                    m.start = now + Long.parseLong(f[5]) * 60000L;
                    m.end = m.start + Long.parseLong(f[6]) * 60000L;
                    m.ch1 = f[7]; m.ch2 = f[8]; m.title = f[9];
                    d.matches.add(m);
                }
                case "isp" -> d.isps.add(item(f[1], f[2]));
                case "vodserver" -> d.vodServers.add(item(f[1], f[2]));
                case "quality" -> (f[1].equals("tv") ? d.tvQualities : d.vodQualities).add(item(f[2], f[3]));
                case "bank" -> d.banks.add(item(f[1], f[1]));
                default -> throw new IOException("unknown record in " + p + ": " + line);
            }
        }
        for (List<Show> shows : d.epg.values()) {
            shows.sort(Comparator.comparingInt(s -> s.minute));
        }
        return d;
    }

    /** Number of fields of each record kind (the last one takes the rest of the line). */
    private static int count(String kind) {
        switch (kind) {
            case "bank": return 2;
            case "set": case "isp": case "vodserver": return 3;
            case "quality": return 4;
            case "cat": case "channel": case "epg": case "episode": return 5;
            case "user": case "package": case "season": return 6;
            case "match": return 10;
            case "serie": return 17;
            case "movie": return 18;
            default: return 2;
        }
    }

    /** rating, imdb, country, studio, director, actors, audio, subs, res, trailer from index i. */
    private static void title(Title t, String[] f, int i) {
        t.rating = f[i]; t.imdb = f[i + 1]; t.country = f[i + 2]; t.studio = f[i + 3]; t.director = f[i + 4];
        t.actors = f[i + 5]; t.audio = f[i + 6]; t.subs = f[i + 7]; t.res = f[i + 8]; t.trailer = f[i + 9];
    }

    private static Item item(String id, String name) {
        Item i = new Item();
        i.id = id;
        i.name = name;
        return i;
    }

    private static List<String> list(String s) {
        return Arrays.asList(s.split(","));
    }
}
