/*
 * Maps list items of many model classes to RecyclerView row layouts and fills those rows, as one
 * static helper shared by adapters. An adapter calls getViewType on an item and passes the result
 * to create, which inflates a layout and wraps it in the matching nested holder. A bind method
 * then takes the same item, and its branch casts the holder back to that class. The nested holders
 * look up their child views once in their constructors, so each bind only sets text, images,
 * visibility and click listeners. Clicks go to an OnRVItemClickListener with the row position, and
 * secondary buttons report through separate callbacks.
 */
package com.gh.housecar.view.viewHolder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gh.housecar.App;
import com.gh.housecar.R;
import com.gh.housecar.bean.hotDevice.HotDevice;
import com.gh.housecar.bean.rpc.music.File.File;
import com.gh.housecar.bean.rpc.music.File.Source;
import com.gh.housecar.bean.rpc.music.album.Album;
import com.gh.housecar.bean.rpc.music.artist.Artist;
import com.gh.housecar.bean.rpc.music.featured.FeaturedItem;
import com.gh.housecar.bean.rpc.music.song.Song;
import com.gh.housecar.bean.rpc.playllists.PlaylistItem;
import com.gh.housecar.bean.rpc.search.SearchItem;
import com.gh.housecar.bean.rpc.video.Movie;
import com.gh.housecar.bean.rpc.video.StreamVideo;
import com.gh.housecar.bean.setting.About;
import com.gh.housecar.bean.setting.Setting;
import com.gh.housecar.data.Constants;
import com.gh.housecar.fragments.OnRVItemClickListener;
import com.gh.housecar.utils.Display;
import com.gh.housecar.utils.Utils;

import java.util.ArrayList;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;

/**
 * Has no fields; every method is static, so one helper serves every adapter without being
 * constructed.
 */
public class VHolder {

    /**
     * Chooses the row type from the item's runtime class, testing classes in the order shown, so
     * an object passing several instanceof tests gets the first. File splits by its filetype
     * string, and FeaturedItem, Setting and About return a type stored on the item, so one class
     * can map to several layouts. The movie grid type and the text accessory and text button
     * ranges are never returned here; those rows exist only when a caller passes such a type to
     * create directly. Anything unmatched gives VIEW_TYPE_UNKNOW, for which create returns null.
     */
    public static int getViewType(Object rvItem) {
        if (rvItem instanceof Source) {
            return Constants.VIEW_TYPE_SOURCE;
        } else if (rvItem instanceof File) {
            File file = (File) rvItem;
            // Only the exact string "directory" makes a folder row; every other filetype,
            // including a differently cased one, becomes a file row. getFiletype must be non-null,
            // since equals is called on it.
            if (file.getFiletype().equals("directory")) {
                return Constants.VIEW_TYPE_DIR;
            }
            return Constants.VIEW_TYPE_FILE;
        } else if (rvItem instanceof Artist) {
            return Constants.VIEW_TYPE_ARTIST;
        } else if (rvItem instanceof Album) {
            return Constants.VIEW_TYPE_ALBUM;
        } else if (rvItem instanceof Song) {
            return Constants.VIEW_TYPE_SONG;
        } else if (rvItem instanceof FeaturedItem) {
            FeaturedItem featuredItem = (FeaturedItem) rvItem;
            return featuredItem.getViewType();
        } else if (rvItem instanceof Setting) {
            Setting setting = (Setting) rvItem;
            return setting.getViewType();
        } else if (rvItem instanceof About) {
            About about = (About) rvItem;
            return about.getViewType();
        } else if (rvItem instanceof SearchItem) {
            return Constants.VIEW_TYPE_SEARCH_GROUP_HEADER;
        } else if (rvItem instanceof ServiceEvent || rvItem instanceof ServiceInfo || rvItem instanceof HotDevice) {
            return Constants.VIEW_TYPE_SERVER;
        } else if (rvItem instanceof PlaylistItem) {
            return Constants.VIEW_TYPE_PLAYLISTITEM;
        } else if (rvItem instanceof Movie) {
            return Constants.VIEW_TYPE_MOVIE;
        } else {
            return Constants.VIEW_TYPE_UNKNOW;
        }

    }

    /**
     * Counts the items in the adapter's data object, treating null as an empty list so an adapter
     * with no data yet reports zero rows. A non-null argument must be an ArrayList, otherwise the
     * unchecked cast throws ClassCastException.
     */
    public static int getCount(Object lastData) {
        if (lastData == null) {
            return 0;
        }

        ArrayList<Object> list = (ArrayList<Object>) lastData;
        return list.size();
    }


    /**
     * Inflates the layout for a view type into parent without attaching it, so RecyclerView can
     * attach it later, and wraps it in the holder that bind casts to for the same type. Several
     * types share a holder class when their layouts expose the same view ids, such as the three
     * header layouts reusing GroupHeaderHolder. A type that matches no branch, including
     * VIEW_TYPE_UNKNOW, returns null.
     */
    public static RecyclerView.ViewHolder create(Context context, ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder rv = null;
        View v;

        if (viewType == Constants.VIEW_TYPE_SOURCE) {
            v = LayoutInflater.from(context).inflate(R.layout.item_source, parent, false);
            rv = new SourceHolder(v);
        } else if (viewType == Constants.VIEW_TYPE_DIR) {
            v = LayoutInflater.from(context).inflate(R.layout.item_dir, parent, false);
            rv = new DirHolder(v);
        } else if (viewType == Constants.VIEW_TYPE_FILE) {
            v = LayoutInflater.from(context).inflate(R.layout.item_file, parent, false);
            rv = new FileHolder(v);
        } else if (viewType == Constants.VIEW_TYPE_ARTIST) {
            v = LayoutInflater.from(context).inflate(R.layout.item_artist, parent, false);
            rv = new ArtistHolder(v);
        } else if (viewType == Constants.VIEW_TYPE_ALBUM) {
            v = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
            rv = new AlbumHolder(v);
        } else if (viewType == Constants.VIEW_TYPE_SONG) {
            v = LayoutInflater.from(context).inflate(R.layout.item_song, parent, false);
            rv = new SongHolder(v);
        } else if (viewType == Constants.VIEW_TYPE_PLAYLISTITEM) {
            // Playlist rows reuse the text-and-image-button layout of the text button range below;
            // PlaylistItemHolder and TextButtonHolder both read its btn_image view.
            v = LayoutInflater.from(context).inflate(R.layout.item_text_imagebutton, parent, false);
            rv = new PlaylistItemHolder(v);
        } else if (viewType == Constants.VIEW_TYPE_MOVIE) {
            v = LayoutInflater.from(context).inflate(R.layout.item_movie, parent, false);
            rv = new MovieHolder(v);
        } else if (viewType == Constants.VIEW_TYPE_FEATURED_GROUP_FEATURED) {
            v = LayoutInflater.from(context).inflate(R.layout.item_featured_group_featured, parent, false);
            rv = new GroupFeaturedHolder(v);
        } else if (viewType == Constants.VIEW_TYPE_FEATURED_LAND) {
            v = LayoutInflater.from(context).inflate(R.layout.item_featured_land, parent, false);
            rv = new GroupFeaturedLandHolder(v);
        } else if (viewType == Constants.VIEW_TYPE_FEATURED_GROUP_HEADER) {
            v = LayoutInflater.from(context).inflate(R.layout.item_featured_group_header, parent, false);
            rv = new GroupHeaderHolder(v);
        } else if (viewType == Constants.VIEW_TYPE_ABOUT_GROUP_HEADER || viewType == Constants.VIEW_TYPE_SEARCH_GROUP_HEADER) {
            v = LayoutInflater.from(context).inflate(R.layout.item_group_header, parent, false);
            rv = new GroupHeaderHolder(v);
        } else if (viewType == Constants.VIEW_TYPE_SETTING_GROUP_HEADER) {
            v = LayoutInflater.from(context).inflate(R.layout.item_setting_group_header, parent, false);
            rv = new GroupHeaderHolder(v);
        } else if (viewType == Constants.VIEW_TYPE_ABOUT_GROUP_ITEM_DETAIL) {
            // The about detail row reuses the setting row holder; bind hides its more arrow so
            // only the title and detail show.
            v = LayoutInflater.from(context).inflate(R.layout.item_group_item_more, parent, false);
            rv = new SettingsGroupItemMoreHolder(v);
        } else if (viewType == Constants.VIEW_TYPE_SETTING_GROUP_ITEM_MORE) {
            v = LayoutInflater.from(context).inflate(R.layout.item_setting_group_item_more, parent, false);
            rv = new SettingsGroupItemMoreHolder(v);
        } else if (viewType == Constants.VIEW_TYPE_SETTING_GROUP_ITEM_ICON) {
            v = LayoutInflater.from(context).inflate(R.layout.item_setting_group_item_icon, parent, false);
            rv = new SettingsGroupItemIconMoreHolder(v);
        } else if (viewType > Constants.VIEW_TYPE_TEXT_ACCESSORY && viewType < Constants.VIEW_TYPE_TEXT_ACCESSORY_END) {
            v = LayoutInflater.from(context).inflate(R.layout.item_text_accessory, parent, false);
            rv = new AccessoryHolder(v);
        } else if (viewType > Constants.VIEW_TYPE_TEXT_BUTTON && viewType < Constants.VIEW_TYPE_TEXT_BUTTON_END) {
            v = LayoutInflater.from(context).inflate(R.layout.item_text_imagebutton, parent, false);
            rv = new TextButtonHolder(v);
        } else if (viewType == Constants.VIEW_TYPE_SERVER) {
            v = LayoutInflater.from(context).inflate(R.layout.item_server, parent, false);
            rv = new ServerHolder(v);
        } else if (viewType == Constants.VIEW_TYPE_MOVIE_GRID) {
            v = LayoutInflater.from(context).inflate(R.layout.item_movie_grid, parent, false);
            rv = new MovieGridHolder(v);
        }

        return rv;
    }

    /**
     * Binds only playlist rows, using checkedPosition to mark one row; an item of any other type
     * leaves the holder untouched, so other rows go through the five-argument bind. A tap on the
     * row calls onItemClick and a tap on the delete button calls onItemDelClick, both with the
     * position captured at bind time.
     */
    public static void bind(Context context, RecyclerView.ViewHolder holder, Object rvItem, final int position, int checkedPosition, final OnRVItemClickListener listener) {
        int viewType = getViewType(rvItem);
        switch (viewType) {
            case Constants.VIEW_TYPE_PLAYLISTITEM:
                PlaylistItemHolder playlistItemHolder = (PlaylistItemHolder) holder;
                PlaylistItem playlistItem = (PlaylistItem) rvItem;
                playlistItemHolder.tv.setText(playlistItem.getLabel());
                // the checked row is highlighted
                int color = position == checkedPosition ? R.color.audioItemColor : R.color.white;
                // The color is set on every bind because holders are recycled: a row highlighted
                // earlier goes back to white when bound at another position. Example: with
                // checkedPosition 2, row 2 gets audioItemColor and rows 0, 1 and 3 get white.
                playlistItemHolder.tv.setTextColor(context.getResources().getColor(color));
                playlistItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(v, position);
                        }
                    }
                });
                playlistItemHolder.btnDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemDelClick(v, position);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Fills a row from its item after getViewType picks the branch, so the holder must come from
     * create with the same type or the branch's cast throws ClassCastException. Each branch sets
     * the views it shows and installs fresh click listeners, replacing those left on a recycled
     * holder. Listeners capture position when bound and test listener for null only at click time,
     * so a null listener leaves rows without any reaction instead of failing.
     */
    public static void bind(Context context, RecyclerView.ViewHolder holder, Object rvItem, final int position, final OnRVItemClickListener listener) {
        int viewType = getViewType(rvItem);
        if (viewType == Constants.VIEW_TYPE_SOURCE) {
            SourceHolder sourceHolder = (SourceHolder) holder;
            Source source = (Source) rvItem;
            sourceHolder.tv.setText(source.getLabel());
            sourceHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        } else if (viewType == Constants.VIEW_TYPE_DIR) {
            DirHolder dirHolder = (DirHolder) holder;
            File dir = ((File) rvItem);
            dirHolder.tv.setText(dir.getLabel());
            dirHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        } else if (viewType == Constants.VIEW_TYPE_FILE) {
            FileHolder fileHolder = (FileHolder) holder;
            File file = (File) rvItem;

            // The item's type string picks the fallback drawable passed with the thumbnail:
            // "movie" gets the movie cover and every other type the music cover. getType must be
            // non-null here.
            if (file.getType().equals("movie")) {
                Utils.loadImage(context, file.getThumbnail(), R.drawable.def_movie_cover, fileHolder.iv_cover);
            } else {
                Utils.loadImage(context, file.getThumbnail(), R.drawable.def_music_cover, fileHolder.iv_cover);
            }

            fileHolder.tv.setText(file.getLabel());
            fileHolder.btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMoreClick(v, position);
                    }
                }
            });
            fileHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        } else if (viewType == Constants.VIEW_TYPE_ARTIST) {
            ArtistHolder artistHolder = (ArtistHolder) holder;
            Artist artist = (Artist) rvItem;
            artistHolder.tv.setText(artist.getLabel());
            Utils.loadImage(context, artist.getThumbnail(), R.drawable.def_artist_cover, artistHolder.iv);
            artistHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        } else if (viewType == Constants.VIEW_TYPE_ALBUM) {
            AlbumHolder albumHolder = (AlbumHolder) holder;
            Album album = (Album) rvItem;
            albumHolder.tv.setText(album.getLabel());
            Utils.loadImage(context, album.getThumbnail(), R.drawable.def_album_cover, albumHolder.iv);
            albumHolder.subTv.setText(album.getArtist());
            albumHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        } else if (viewType == Constants.VIEW_TYPE_SONG) {
            SongHolder songHolder = (SongHolder) holder;
            Song song = (Song) rvItem;
            songHolder.tv.setText(song.getLabel());
            Utils.loadImage(context, song.getThumbnail(), R.drawable.def_music_cover, songHolder.iv);
            String artist = null;
            // The first listed artist is used; with an empty array, artist stays null, and null or
            // an empty first name both lead to the unknown-artist string below. getArtist must
            // return a non-null array, since its length is read.
            if (song.getArtist().length > 0) {
                artist = song.getArtist().length > 0 ? song.getArtist()[0] : "";
            }
            songHolder.subTv.setText(TextUtils.isEmpty(artist) ? context.getResources().getString(R.string.unknow_artist) : artist);

            int duration = song.getDuration();
            songHolder.tvDuration.setText(Utils.timeToString(duration));

            songHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
            songHolder.btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMoreClick(v, position);
                    }
                }
            });
        } else if (viewType == Constants.VIEW_TYPE_MOVIE) {
            MovieHolder movieHolder = (MovieHolder) holder;
            Movie movie = (Movie) rvItem;
            movieHolder.tv.setText(movie.getLabel());
            Utils.loadImage(context, movie.getThumbnail(), R.drawable.def_movie_cover, movieHolder.iv);

            // Duration defaults to 0 and is read from the first video stream only when the stream
            // list is non-empty, so a movie without streams shows the text for zero.
            // getStreamdetails and its video list must be non-null here.
            int duration = 0;
            if (movie.getStreamdetails().getVideo().size() > 0) {
                duration = movie.getStreamdetails().getVideo().get(0).getDuration();
            }
            movieHolder.tvDuration.setText(Utils.timeToString(duration));

            movieHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
            movieHolder.btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMoreClick(v, position);
                    }
                }
            });
        } else if (viewType == Constants.VIEW_TYPE_FEATURED_GROUP_HEADER) {
            GroupHeaderHolder headerHolder = (GroupHeaderHolder) holder;
            FeaturedItem featuredItem = (FeaturedItem) rvItem;
            // Featured headers show only a title and get no click listener, so taps on them are
            // not reported.
            headerHolder.tv.setText(featuredItem.getTitle());
        } else if (viewType == Constants.VIEW_TYPE_FEATURED_GROUP_FEATURED) {
            GroupFeaturedHolder featuredHolder = (GroupFeaturedHolder) holder;
            FeaturedItem featuredItem = (FeaturedItem) rvItem;
            // getImg supplies a drawable resource id that is set directly, not loaded from a
            // thumbnail path.
            featuredHolder.iv.setImageResource(featuredItem.getImg());
            featuredHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        } else if (viewType == Constants.VIEW_TYPE_FEATURED_LAND) {
            GroupFeaturedLandHolder featuredLandHolder = (GroupFeaturedLandHolder) holder;
            FeaturedItem featuredItem = (FeaturedItem) rvItem;
            // Sizes each landscape featured tile to a third of the screen width left after the
            // volume view, changing the existing layout params in place. Example: a 1920 px screen
            // with a 240 px volume view gives (1920 - 240) / 3 = 560 px per tile, the float result
            // truncated by the int cast.
            featuredLandHolder.itemView.getLayoutParams().width = (int) ((Display.getWidthPixels(context) - App.getInstance().getLeftVolViewW()) / 3f);
            featuredLandHolder.iv.setImageResource(featuredItem.getImg());
            featuredLandHolder.tv.setText(featuredItem.getTitle());
            featuredLandHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        } else if (viewType == Constants.VIEW_TYPE_SETTING_GROUP_HEADER) {
            GroupHeaderHolder headerHolder = (GroupHeaderHolder) holder;
            Setting setting = (Setting) rvItem;
            headerHolder.tv.setText(setting.getTitle());
        } else if (viewType == Constants.VIEW_TYPE_SETTING_GROUP_ITEM_MORE) {
            SettingsGroupItemMoreHolder moreHolder = (SettingsGroupItemMoreHolder) holder;
            Setting setting = (Setting) rvItem;
            moreHolder.tv.setText(setting.getTitle());
            // Value, icon, background and divider are set on every bind because they vary per
            // setting and a recycled holder would otherwise keep the previous row's values.
            moreHolder.subTv.setText(setting.getVal());
            moreHolder.ivTitleIcon.setImageResource(setting.getIcon());
            moreHolder.itemView.setBackgroundResource(setting.getBackground());
            // INVISIBLE hides the divider but keeps its space, so hiding it does not change the
            // row's layout.
            moreHolder.ivLine.setVisibility(setting.isNeedSplitLine() ? View.VISIBLE : View.INVISIBLE);

            moreHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        } else if (viewType == Constants.VIEW_TYPE_ABOUT_GROUP_HEADER) {
            GroupHeaderHolder headerHolder = (GroupHeaderHolder) holder;
            About about = (About) rvItem;
            headerHolder.tv.setText(about.getTitle());
        } else if (viewType == Constants.VIEW_TYPE_ABOUT_GROUP_ITEM_DETAIL) {
            SettingsGroupItemMoreHolder moreHolder = (SettingsGroupItemMoreHolder) holder;
            About about = (About) rvItem;
            moreHolder.tv.setText(about.getTitle());
            moreHolder.subTv.setText(about.getDetail());
            // GONE removes the more arrow from the layout; holders are recycled per view type, so
            // this change carries only to other about detail rows.
            moreHolder.ivMore.setVisibility(View.GONE);

            moreHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        } else if (viewType == Constants.VIEW_TYPE_SETTING_GROUP_ITEM_ICON) {
            SettingsGroupItemIconMoreHolder iconMoreHolder = (SettingsGroupItemIconMoreHolder) holder;
            Setting setting = (Setting) rvItem;
            iconMoreHolder.tv.setText(setting.getTitle());
            // The icon shows only when the setting's value string is non-empty; null or "" hides
            // it while keeping its space.
            iconMoreHolder.ivIcon.setVisibility(TextUtils.isEmpty(setting.getVal()) ? View.INVISIBLE : View.VISIBLE);
            iconMoreHolder.ivTitleIcon.setImageResource(setting.getIcon());
            iconMoreHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        } else if (viewType == Constants.VIEW_TYPE_SEARCH_GROUP_HEADER) {
            GroupHeaderHolder headerHolder = (GroupHeaderHolder) holder;
            SearchItem searchItem = (SearchItem) rvItem;
            headerHolder.tv.setText(searchItem.getTitle());
        } else if (viewType == Constants.VIEW_TYPE_SERVER) {
            ServerHolder serverHolder = (ServerHolder) holder;
            // name and ip come from whichever of the three server item classes this is: jmDNS
            // events and infos supply the service name and first host address, and hot devices
            // supply their own fields.
            String name = null;
            String ip = null;
            if (rvItem instanceof ServiceEvent) {
                ServiceEvent serviceEvent = (ServiceEvent) rvItem;
                name = serviceEvent.getInfo().getName();
                // Only the first host address is shown, even for a service that reports several.
                ip = serviceEvent.getInfo().getHostAddresses()[0];
            } else if (rvItem instanceof ServiceInfo) {
                ServiceInfo serviceInfo = (ServiceInfo) rvItem;
                if (serviceInfo == null) return;
                name = serviceInfo.getName();
                // A service info without host addresses returns before any view is set or any
                // listener is installed.
                if (serviceInfo.getHostAddresses() == null || serviceInfo.getHostAddresses().length <= 0)
                    return;
                ip = serviceInfo.getHostAddresses()[0];
            } else {
                HotDevice hotDevice = (HotDevice) rvItem;
                name = hotDevice.getName();
                ip = hotDevice.getIp();
            }
            serverHolder.tvName.setText(name);
            serverHolder.tvIP.setText(ip);
            int resId = R.drawable.server;
            // The icon comes from case-insensitive substring tests in the order VSR-5, VSR-4,
            // VSR-6, so the first match wins and other names keep the generic server drawable.
            // Example: "Living vsr-4" uppercases to "LIVING VSR-4", fails the first test, matches
            // the second and gets vsr_4. A null name skips all tests.
            if (name != null && name.toUpperCase().contains("VSR-5")) {
                resId = R.drawable.vsr_5;
            } else if (name != null && name.toUpperCase().contains("VSR-4")) {
                resId = R.drawable.vsr_4;
            } else if (name != null && name.toUpperCase().contains("VSR-6")) {
                resId = R.drawable.vsr_6;
            }

            serverHolder.ivServer.setImageResource(resId);
            Log.d("VHolder", "bind: App.getInstance().getServerHost() = " + App.getInstance().getServerHost());
            // The connected label shows when this row's address string equals the server host held
            // by the App singleton; other rows hide it but keep its space. ip must be non-null
            // here, since equals is called on it.
            serverHolder.tvConnected.setVisibility(ip.equals(App.getInstance().getServerHost()) ? View.VISIBLE : View.INVISIBLE);
            serverHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        } else if (viewType == Constants.VIEW_TYPE_MOVIE_GRID) {
            MovieGridHolder movieGridHolder = (MovieGridHolder) holder;

            Movie movie = (Movie) rvItem;
            Utils.loadImage(context, movie.getThumbnail(), R.drawable.default_video_cover_grid, movieGridHolder.ivCover);

            movieGridHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });

        }
    }

    /**
     * Fills a movie grid cell with cover, title, duration, a resolution badge, rating, and a
     * height derived from the screen width, so cells keep one proportion across spanCount columns.
     * Unlike bind, it casts without checking the item's class, so callers must pass a
     * MovieGridHolder and a Movie. isOrientationLand decides whether the left volume view's width
     * is taken out of the available width.
     */
    public static void bindMovieGrid(Context context, RecyclerView.ViewHolder holder, Object rvItem, final int position,
                                     final OnRVItemClickListener listener,
                                     int spanCount,
                                     boolean isOrientationLand) {

        MovieGridHolder movieGridHolder = (MovieGridHolder)holder;

        Movie movie = (Movie)rvItem;
        Utils.loadImage(context, movie.getThumbnail(), R.drawable.default_video_cover_grid, movieGridHolder.ivCover);
        movieGridHolder.tvTitle.setText(movie.getLabel());

        // -1 marks a cell without a badge; it stays -1 when there is no stream and is also what
        // index 0 of ids yields.
        int resId = -1;
        String time = Utils.timeToHourString(0);
        // getHighFormat indexes this array directly, so it must be 0 to 3: 0 gives no badge, and
        // 1, 2 and 3 give the movie_1080p, movie_4k and movie_8k drawables.
        int[] ids = new int[]{-1, R.drawable.movie_1080p, R.drawable.movie_4k, R.drawable.movie_8k};
        // Each link is checked for null before use, so a movie without stream details keeps the
        // zero duration text and no badge.
        if (movie.getStreamdetails() != null && movie.getStreamdetails().getVideo() != null && movie.getStreamdetails().getVideo().size() > 0) {
            StreamVideo streamVideo = movie.getStreamdetails().getVideo().get(0);
            time = Utils.timeToHourString(streamVideo.getDuration());
            resId = ids[streamVideo.getHighFormat()];
        }

        movieGridHolder.tvDuration.setText(time);

        // Visibility is reset on every bind so a recycled cell that showed a badge hides it for a
        // movie without one; GONE also frees the badge's space.
        movieGridHolder.ivHighFormat.setVisibility(resId < 0 ? View.GONE : View.VISIBLE);
        // Only a real drawable id is applied; with -1 the view is already GONE, so its previous
        // image stays but is not shown.
        if (resId > 0)
            movieGridHolder.ivHighFormat.setImageResource(resId);


        ViewGroup.LayoutParams lp = movieGridHolder.itemView.getLayoutParams();

        int leftW = 0;

        // Widths are worked out in dp: the screen width in dp, less 20 dp per column and the
        // volume view width converted from px, split evenly over spanCount columns.
        int dpW = (int) Display.getWidthDps(context);
        Log.d("VHolder", "bindMovieGrid: sw dps = " + dpW + ", spanCount = " + spanCount);
        Log.d("VHolder", "bindMovieGrid: sw pixs = " + Display.getWidthPixels(context));

        // the left volume view only takes width in landscape
        int px = (int) context.getResources().getDimension(R.dimen.left_volume_view_w);
        // getDimension returns pixels, which is why leftW goes through px2Dp in the formula below;
        // in portrait it stays 0 and nothing is taken off.
        if (isOrientationLand) {
            leftW = px;
        }

        // Each integer step truncates. Example: an 800 dp screen in landscape with spanCount 4 and
        // a 100 dp volume view gives (800 - 80 - 100) / 4 = 155 dp wide, and 155 * 1.75 = 271.25
        // truncates to 271 dp tall. spanCount must be non-zero, or this division throws
        // ArithmeticException.
        int w = (dpW - 20 * spanCount - Display.px2Dp(context, leftW)) / spanCount;
        int h = (int) (w * 1.75);
        // Only the height is set, converted back to px; the width in lp is left as inflated.
        lp.height = Display.dp2Px(context, h);
        Log.d("VHolder", "bindMovieGrid: w dps = " + w);
        Log.d("VHolder", "bindMovieGrid: h dps = " + h);
        // Setting the params again makes the view request a layout with the new height.
        movieGridHolder.itemView.setLayoutParams(lp);

        // Score and tvFen appear together only for a positive rating and stay INVISIBLE otherwise,
        // so the cell keeps its shape; the score text is set either way, from the rating's default
        // string form.
        movieGridHolder.tvScore.setVisibility(movie.getRating() > 0 ? View.VISIBLE : View.INVISIBLE);
        movieGridHolder.tvScore.setText("" + movie.getRating());
        movieGridHolder.tvFen.setVisibility(movie.getRating() > 0 ? View.VISIBLE : View.INVISIBLE);

        movieGridHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    /**
     * Binds a text row with a check accessory or a delete button.
     *
     * @param holder
     * @param data
     * @param viewType
     * @param position
     * @param selectData
     * @param listener
     */
    public static void bindTextAccessoryHolder(RecyclerView.ViewHolder holder, String data, int viewType, final int position, String selectData,
                                               final OnRVItemClickListener listener) {
        // Only VIEW_TYPE_TEXT_CHECK and VIEW_TYPE_TEXT_DEL are handled; any other viewType returns
        // without touching the holder. The caller passes viewType itself because a plain String
        // item would map to VIEW_TYPE_UNKNOW in getViewType.
        if (viewType == Constants.VIEW_TYPE_TEXT_CHECK) {
            AccessoryHolder accessoryHolder = (AccessoryHolder) holder;
            accessoryHolder.tv.setText(data);
            accessoryHolder.ivAccessory.setImageResource(R.drawable.check);
            // The check shows only on the row whose text equals selectData and is hidden on every
            // other row, so a recycled row loses an old check. data must be non-null; a null
            // selectData matches no row.
            accessoryHolder.ivAccessory.setVisibility(data.equals(selectData) ? View.VISIBLE : View.INVISIBLE);

            accessoryHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        } else if (viewType == Constants.VIEW_TYPE_TEXT_DEL) {
            // The delete button reports through onItemDelClick and the rest of the row through
            // onItemClick, so a tap on the button, which takes the touch itself, is reported only
            // as a delete.
            TextButtonHolder textButtonHolder = (TextButtonHolder) holder;
            textButtonHolder.tv.setText(data);
            textButtonHolder.ivBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemDelClick(v, position);
                    }
                }
            });
            textButtonHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        }

    }


    /**
     * Holds the title view of a media source row. Its public itemView field hides the inherited
     * one of RecyclerView.ViewHolder but is given the same view, so either reference reaches the
     * row.
     */
    public static class SourceHolder extends RecyclerView.ViewHolder {
        public TextView tv;
        public View itemView;

        public SourceHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_title);
            this.itemView = itemView;
        }
    }

    /**
     * Same shape as SourceHolder, kept as its own class so directory rows cast to it in bind.
     */
    public static class DirHolder extends RecyclerView.ViewHolder {
        public TextView tv;
        public View itemView;

        public DirHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_title);
            this.itemView = itemView;
        }
    }

    /**
     * File rows add a more button that reports onMoreClick and a cover image that Utils.loadImage
     * fills.
     */
    public static class FileHolder extends RecyclerView.ViewHolder {
        public TextView tv;
        public ImageButton btnMore;
        public ImageView iv_cover;
        public View itemView;

        public FileHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_title);
            btnMore = itemView.findViewById(R.id.btn_more);

            iv_cover = itemView.findViewById(R.id.iv_cover);

            this.itemView = itemView;
        }
    }

    /**
     * Artist row with a name and a cover image.
     */
    public static class ArtistHolder extends RecyclerView.ViewHolder {
        public TextView tv;
        public ImageView iv;
        public View itemView;

        public ArtistHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_title);
            iv = itemView.findViewById(R.id.iv_cover);
            this.itemView = itemView;
        }
    }

    /**
     * Album row whose subtitle shows the album's artist.
     */
    public static class AlbumHolder extends RecyclerView.ViewHolder {
        public TextView tv;
        public ImageView iv;
        public TextView subTv;
        public View itemView;

        public AlbumHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_title);
            iv = itemView.findViewById(R.id.iv_cover);
            subTv = itemView.findViewById(R.id.tv_sub_title);
            this.itemView = itemView;
        }
    }

    /**
     * Song row with title, cover, artist subtitle, duration and a more button that reports
     * onMoreClick.
     */
    public static class SongHolder extends RecyclerView.ViewHolder {
        public TextView tv;
        public ImageView iv;
        public TextView subTv;

        public TextView tvDuration;
        public ImageButton btnMore;
        public View itemView;

        public SongHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_title);
            iv = itemView.findViewById(R.id.iv_cover);
            subTv = itemView.findViewById(R.id.tv_sub_title);
            tvDuration = itemView.findViewById(R.id.tv_duration);
            btnMore = itemView.findViewById(R.id.btn_more);
            this.itemView = itemView;
        }
    }

    /**
     * Movie list row; bind fills its duration from the first video stream.
     */
    public static class MovieHolder extends RecyclerView.ViewHolder {
        public TextView tv;
        public ImageView iv;
        public TextView tvDuration;
        public ImageButton btnMore;
        public View itemView;

        public MovieHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_title);
            iv = itemView.findViewById(R.id.iv_cover);
            tvDuration = itemView.findViewById(R.id.tv_duration);
            btnMore = itemView.findViewById(R.id.btn_more);
            this.itemView = itemView;
        }
    }

    /**
     * btnDel is the layout's btn_image view, the same id TextButtonHolder reads as ivBtn.
     */
    public static class PlaylistItemHolder extends RecyclerView.ViewHolder {
        public TextView tv;
        public ImageButton btnDel;
        public View itemView;

        public PlaylistItemHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_title);
            btnDel = itemView.findViewById(R.id.btn_image);
            this.itemView = itemView;
        }
    }

    /**
     * Shared by every header view type; each header layout must define a TextView with id tv,
     * since only that view is looked up.
     */
    public static class GroupHeaderHolder extends RecyclerView.ViewHolder {
        public TextView tv;

        public GroupHeaderHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
        }
    }

    /**
     * Holder for the featured group layout; bind sets its image from a drawable resource id and a
     * click listener.
     */
    public static class GroupFeaturedHolder extends RecyclerView.ViewHolder {
        public TextView tv;
        public ImageView iv;
        public TextView subTv;
        public View itemView;

        public GroupFeaturedHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_title);
            iv = itemView.findViewById(R.id.iv_cover);
            subTv = itemView.findViewById(R.id.tv_sub_title);
            this.itemView = itemView;
        }
    }

    /**
     * Landscape featured tile; bind also overrides its width each time it is bound.
     */
    public static class GroupFeaturedLandHolder extends RecyclerView.ViewHolder {
        public TextView tv;
        public ImageView iv;
        public View itemView;

        public GroupFeaturedLandHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_title);
            iv = itemView.findViewById(R.id.iv_cover);
            this.itemView = itemView;
        }
    }

    /**
     * Text row with an accessory image, which bindTextAccessoryHolder sets to a check mark.
     */
    public static class AccessoryHolder extends RecyclerView.ViewHolder {
        public TextView tv;
        public TextView tvSubtitle;
        public ImageView ivAccessory;
        public View itemView;

        public AccessoryHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_title);
            tvSubtitle = itemView.findViewById(R.id.tv_sub_title);
            ivAccessory = itemView.findViewById(R.id.iv_accessory);
            this.itemView = itemView;
        }
    }

    /**
     * Shared by setting rows and about detail rows, so each id looked up here must exist in both
     * item_setting_group_item_more and item_group_item_more, or findViewById leaves that field
     * null.
     */
    public static class SettingsGroupItemMoreHolder extends RecyclerView.ViewHolder {
        public TextView tv;
        public TextView subTv;
        public ImageView ivMore;
        public ImageView ivTitleIcon;
        public ImageView ivLine;
        public View itemView;

        public SettingsGroupItemMoreHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_title);
            subTv = itemView.findViewById(R.id.tv_sub_title);
            ivMore = itemView.findViewById(R.id.iv_more);
            ivTitleIcon = itemView.findViewById(R.id.iv_title_icon);
            ivLine = itemView.findViewById(R.id.line);
            this.itemView = itemView;
        }
    }

    /**
     * Setting row whose ivIcon shows only when the setting has a value, while ivTitleIcon shows
     * the setting's own icon.
     */
    public static class SettingsGroupItemIconMoreHolder extends RecyclerView.ViewHolder {
        public TextView tv;
        public ImageView ivMore;
        public ImageView ivIcon;
        public ImageView ivTitleIcon;
        public View itemView;

        public SettingsGroupItemIconMoreHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_title);
            ivMore = itemView.findViewById(R.id.iv_more);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            ivTitleIcon = itemView.findViewById(R.id.iv_title_icon);

            this.itemView = itemView;
        }
    }

    /**
     * Text row whose image button is reported as a delete.
     */
    public static class TextButtonHolder extends RecyclerView.ViewHolder {
        public TextView tv;
        public ImageButton ivBtn;
        public View itemView;

        public TextButtonHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_title);
            ivBtn = itemView.findViewById(R.id.btn_image);
            this.itemView = itemView;
        }
    }

    /**
     * Server row with name, address, a connected label and a model icon chosen from the name.
     */
    public static class ServerHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvIP;
        public TextView tvConnected;
        public ImageView ivServer;
        public View itemView;

        public ServerHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvIP = itemView.findViewById(R.id.tv_ip);
            tvConnected = itemView.findViewById(R.id.tv_connected);
            ivServer = itemView.findViewById(R.id.iv_server);

            this.itemView = itemView;
        }
    }

    /**
     * Grid cell for a movie; tvFen is shown and hidden together with tvScore.
     */
    public static class MovieGridHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public TextView tvDuration;
        public TextView tvScore;
        public TextView tvFen;
        public ImageView ivCover;
        public ImageView ivHighFormat;
        public View itemView;

        public MovieGridHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDuration = itemView.findViewById(R.id.tv_duration);
            tvScore = itemView.findViewById(R.id.tv_score);

            ivCover = itemView.findViewById(R.id.iv_cover);
            ivHighFormat = itemView.findViewById(R.id.iv_high_format);
            this.tvFen = itemView.findViewById(R.id.tv_fen);
            this.itemView = itemView;
        }
    }
}
