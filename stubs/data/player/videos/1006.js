jalvilix_video_info({"def_title": "Broken document", "published_urls": [
